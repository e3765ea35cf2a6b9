/*
 * Runs the bug units on the play tile grid: createUnit builds entities that carry ETile, EUnit and
 * EAnimation components and wires control, hitAction and deleteUnit into the unit as callbacks. On
 * each slow tick while active, control first makes a bug explode when amoeba, lava or slime is
 * next to it. Otherwise a WALKING bug steps toward the player and an IDLE bug wanders, and each
 * switches to the other state based on the player distance. load must run before createUnit or
 * changeDirection, because those read the four animation ids that load builds. clearSystem deletes
 * every recorded bug and the animations and resets the ids to NO_COMP_ID.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.physics.animation.AnimationSystem
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.Components
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.EUnit.MDUnitState
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.microdash.world.PlayUtils.isOfType
import com.talvolio.microdash.world.PlayUtils.moveOne
import com.talvolio.util.geom.Direction
import com.talvolio.util.geom.GeomUtils
import java.util.BitSet
import kotlin.math.abs
import kotlin.math.sqrt

object BugSystem : MDUnitSystem {

    /**
     * Each of these types stands for one facing, mapped to a Direction in createUnit and back
     * again in setNewDirection.
     */
    override val supportingTypes = arrayOf(
        MDUnitType.BUG_DOWN,
        MDUnitType.BUG_LEFT,
        MDUnitType.BUG_RIGHT,
        MDUnitType.BUG_UP
    )

    /**
     * When the unit passed as `other` to hitAction has one of these types, the bug explodes.
     */
    private val explodeByHit: Set<MDUnitType> = setOf(
        MDUnitType.DIAMOND,
        MDUnitType.EMERALD,
        MDUnitType.ROCK,
        MDUnitType.SLIME_DROP,
        MDUnitType.LAVA_DROP
    )
    /**
     * Having any of these types in a surrounding cell makes control explode the bug before it
     * moves.
     */
    private val explodeOnSurrounding: Set<MDUnitType> = setOf(
        MDUnitType.AMOEBA,
        MDUnitType.LAVA,
        MDUnitType.SLIME
    )
    /**
     * Set by run and cleared by stop and clearSystem; control does nothing while this is false.
     */
    private var active: Boolean = false
    /**
     * The animation ids are filled by load and hold NO_COMP_ID before load and after clearSystem.
     */
    private var animationUpId: CompId = NO_COMP_ID
    private var animationRightId: CompId = NO_COMP_ID
    private var animationDownId: CompId = NO_COMP_ID
    private var animationLeftId: CompId = NO_COMP_ID
    /**
     * Holds the entity index of every bug created, so clearSystem can delete them in one call;
     * deleteUnit clears single bits.
     */
    private val entityIds = BitSet()

    internal fun control(entityId: Int, unit: EUnit) {
        // Acting only on slow ticks means a bug turns or moves at most one cell per slow tick.
        if (active && PlaySystem.slowTick) {
            val tile: ETile = FFContext.get(entityId, ETile)
            val xPos = tile.ff_Position.x
            val yPos = tile.ff_Position.y
            // The explosion check comes before any state logic, and the return skips movement for
            // this tick.
            if (PlayUtils.hasTypeInSurrounding(xPos, yPos, explodeOnSurrounding)) {
                ExplosionSystem.smallExplosion(xPos, yPos, MDUnitType.ROCK, true)
                return
            }

            // The two control methods change the state on each other's distance test, so a new
            // state only takes effect on the next tick.
            if (unit.state == MDUnitState.WALKING) {
                attackControl(entityId, unit, tile)
            } else {
                idleControl(entityId, unit, tile)
            }
        }
    }

    /**
     * `self` is the bug entity and `other` is the unit that hit it; other types are ignored.
     */
    internal fun hitAction (self: Int, other: Int) {
        val otherType = FFContext.get(other, EUnit).type
        if (explodeByHit.contains(otherType)) {
            val tile = FFContext.get(self, ETile)
            ExplosionSystem.smallExplosion(tile.ff_Position.x, tile.ff_Position.y, MDUnitType.ROCK, false)
        }
    }

    private fun idleControl(id: Int, unit: EUnit, tile: ETile) {
        val xPos = tile.ff_Position.x
        val yPos = tile.ff_Position.y

        // This is the Euclidean distance, truncated by toInt. For example, dx=3 and dy=4 give 25,
        // so the distance is 5, while 5.9 would also give 5.
        val playerDistanceX = xPos - NanoSystem.playerPositionX
        val playerDistanceY = yPos - NanoSystem.playerPositionY
        val distanceSquared = playerDistanceX * playerDistanceX + playerDistanceY.toDouble() * playerDistanceY
        val scanDistance = sqrt(distanceSquared).toInt()
        // A player within scan range switches the bug to WALKING, and it does not move on this
        // tick.
        if (scanDistance <= PlaySystem.playState.currentZone.zone.bugScanDistance) {
            unit.state = MDUnitState.WALKING
            return
        }

        // The bug tries the rotateLeft2 direction first; if that cell is space, it turns and moves
        // in the same tick.
        val currentDirection = unit.direction
        val newDirection = GeomUtils.rotateLeft2(currentDirection)
        if (isOfType(xPos, yPos, MDUnitType.SPACE, newDirection)) {
            changeDirection(id, unit, newDirection)
            moveOne(xPos, yPos, tile, newDirection)
            return
        }

        // When the rotated cell is blocked, the bug keeps going straight if possible.
        if (isOfType(xPos, yPos, MDUnitType.SPACE, currentDirection)) {
            moveOne(xPos, yPos, tile, currentDirection)
            return
        }

        // When both cells are blocked, the bug only turns, and the next tick retries from the new
        // facing.
        changeDirection(id, unit, GeomUtils.rotateRight2(currentDirection))
    }

    private fun attackControl(id: Int, unit: EUnit, tile: ETile) {
        val xPos = tile.ff_Position.x
        val yPos = tile.ff_Position.y
        val currentDirection = unit.direction

        // This uses the same distance test as idleControl, but it falls back to IDLE when the
        // player is out of range.
        val playerDistanceX = xPos - NanoSystem.playerPositionX
        val playerDistanceY = yPos - NanoSystem.playerPositionY
        val distanceSquared = playerDistanceX * playerDistanceX + playerDistanceY.toDouble() * playerDistanceY
        val scanDistance = sqrt(distanceSquared).toInt()
        if (scanDistance > PlaySystem.playState.currentZone.zone.bugScanDistance) {
            unit.state = MDUnitState.IDLE
            return
        }

        // A positive difference (the bug has the larger coordinate) maps to WEST or NORTH, and a
        // zero difference maps to NONE.
        val newDirectionX = if (playerDistanceX > 0) Direction.WEST else {if (playerDistanceX < 0) Direction.EAST else Direction.NONE}
        val newDirectionY = if (playerDistanceY > 0) Direction.NORTH else {if (playerDistanceY < 0) Direction.SOUTH else Direction.NONE}
        // The axis with the larger gap is tried first, and ties favour x. For example, dx=-3 and
        // dy=2 try EAST first, then NORTH.
        val newMoveDirection = if (abs(playerDistanceX) >= abs(playerDistanceY)) {
            when {
                isOfType(xPos, yPos, MDUnitType.SPACE, newDirectionX) -> newDirectionX
                isOfType(xPos, yPos, MDUnitType.SPACE, newDirectionY) -> newDirectionY
                else -> Direction.NONE
            }
        } else {
            when {
                isOfType(xPos, yPos, MDUnitType.SPACE, newDirectionY) -> newDirectionY
                isOfType(xPos, yPos, MDUnitType.SPACE, newDirectionX) -> newDirectionX
                else -> Direction.NONE
            }
        }

        // With no free cell toward the player, the bug turns to face the x direction or else the y
        // direction when it is not already facing that way; otherwise it stays put.
        if (newMoveDirection === Direction.NONE) {
            when {
                newDirectionX !== Direction.NONE && newDirectionX !== currentDirection -> changeDirection(id, unit, newDirectionX)
                newDirectionY !== Direction.NONE && newDirectionY !== currentDirection -> changeDirection(id, unit, newDirectionY)
                else -> return
            }
            return
        }

        // A move needs the bug to already face that way, so a change of heading costs one tick for
        // the turn and the next tick for the step.
        if (newMoveDirection == currentDirection) {
            moveOne(xPos, yPos, tile, currentDirection)
        } else {
            changeDirection(id, unit, newMoveDirection)
        }
    }

    /**
     * Builds four looping sprite timelines, one per facing, which getAnimationId later selects.
     */
    override fun load(playState: PlayState) {
        val playTileSet: GameTileSet = PlaySystem.gameTileSet
        animationUpId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = playTileSet.BUG_UP
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }
        animationRightId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = playTileSet.BUG_RIGHT
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }
        animationDownId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = playTileSet.BUG_DOWN
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }
        animationLeftId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = playTileSet.BUG_LEFT
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }
    }

    override fun stop() {
        active = false
    }

    override fun run() {
        active = true
    }

    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        val playTileSet: GameTileSet = PlaySystem.gameTileSet
        // Any non-bug type falls back to NORTH.
        val direction: Direction = when (unitType) {
            MDUnitType.BUG_UP -> Direction.NORTH
            MDUnitType.BUG_RIGHT -> Direction.EAST
            MDUnitType.BUG_DOWN -> Direction.SOUTH
            MDUnitType.BUG_LEFT -> Direction.WEST
            else -> Direction.NORTH
        }

        val entityId: CompId = Entity.buildAndActivate {
            ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA) }
            ff_With(ETile) {
                // The starting sprite is a fixed frame; the animation attached below sets the
                // sprite for the facing.
                ff_Sprite(playTileSet.BUG_DOWN_1)
                ff_Position(x, y)
            }
            ff_With(EUnit) {
                state = MDUnitState.IDLE
                this.direction = direction
                type = unitType
                control = ::control
                hit = ::hitAction
                // The lambda's x and y shadow createUnit's parameters, so deleteUnit gets the
                // coordinates passed at dispose time.
                dispose = { x : Int, y: Int -> deleteUnit(x, y) }
            }
            ff_With(EAnimation) { ff_WithAnimation(getAnimationId(direction)) }
        }

        // Records the index so clearSystem can delete this bug.
        entityIds[entityId.index] = true
    }

    /**
     * The old animation is detached using unit.direction before setNewDirection overwrites it;
     * reversing the order would detach the new animation instead.
     */
    private fun changeDirection(entityId: Int, unit: EUnit, newDirection: Direction) {
        AnimationSystem.detachEntityAnimation(entityId, getAnimationId(unit.direction).index)
        AnimationSystem.registerEntityAnimation(entityId, getAnimationId(newDirection).index)
        setNewDirection(unit, newDirection)
    }

    private fun setNewDirection(unit: EUnit, direction: Direction) {
        // For NONE or other directions the type is kept, but the direction is still stored.
        val type = when (direction) {
            Direction.SOUTH -> MDUnitType.BUG_DOWN
            Direction.EAST -> MDUnitType.BUG_RIGHT
            Direction.NORTH -> MDUnitType.BUG_UP
            Direction.WEST -> MDUnitType.BUG_LEFT
            else -> unit.type
        }
        unit.type = type
        unit.direction = direction
    }

    internal fun getAnimationId(direction: Direction): CompId {
        return when (direction) {
            Direction.SOUTH -> animationDownId
            Direction.EAST -> animationRightId
            Direction.NORTH -> animationUpId
            Direction.WEST -> animationLeftId
            else -> animationDownId
        }
    }

    /**
     * Looks up the entity in the cell from the tile grid, removes it, and fills the cell with a
     * new space unit.
     */
    override fun deleteUnit(x: Int, y: Int) {
        val tileGrid: TileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)
        val entityId = tileGrid[x, y]
        entityIds.clear(entityId)
        FFContext.delete(Entity, entityId)
        SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
    }

    override fun clearSystem() {
            // Clearing the flag first stops control from acting while entities and animations are
            // deleted.
            active = false
        FFContext.deleteAllQuietly(Entity, entityIds)
        FFContext.delete(animationUpId)
        FFContext.delete(animationRightId)
        FFContext.delete(animationLeftId)
        FFContext.delete(animationDownId)
        // Resets the ids so they hold NO_COMP_ID until load runs again.
        entityIds.clear()
        animationUpId = NO_COMP_ID
        animationRightId = NO_COMP_ID
        animationLeftId = NO_COMP_ID
        animationDownId = NO_COMP_ID
    }
}
