/*
 * Moves spider units around a tile grid. createUnit builds an entity with tile, unit and animation
 * components, points its control, hit and dispose callbacks back at this object, and records its
 * index in entityIds. On each scheduled update, control first checks the neighbouring tiles for
 * units that make the spider explode. Otherwise it roams in idleControl or chases the player in
 * attackControl, and the spider switches between the two by comparing its distance to the zone's
 * spiderScanDistance. Each direction change swaps one of four looping sprite timelines, so load
 * must run before units are created or turned.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.physics.animation.AnimationSystem
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.Components
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.EUnit.MDUnitState
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.util.geom.Direction
import com.talvolio.util.geom.GeomUtils
import java.util.BitSet
import kotlin.math.abs
import kotlin.math.sqrt

object SpiderSystem : MDUnitSystem {

    /**
     * There is one type per facing, and setNewDirection rewrites the unit's type whenever its
     * direction changes.
     */
    override val supportingTypes = arrayOf(
        MDUnitType.SPIDER_DOWN,
        MDUnitType.SPIDER_LEFT,
        MDUnitType.SPIDER_RIGHT,
        MDUnitType.SPIDER_UP
    )

    /**
     * Types checked in hitAction: a hit from any of these blows the spider up.
     */
    private val explodeByHit = setOf(
        MDUnitType.DIAMOND,
        MDUnitType.EMERALD,
        MDUnitType.ROCK,
        MDUnitType.SLIME_DROP,
        MDUnitType.LAVA_DROP
    )

    /**
     * Checked in control before any movement. LAVA_DROP is in both sets, so it triggers an
     * explosion by hit and by proximity.
     */
    private val explodeOnSurrounding = setOf(
        MDUnitType.AMOEBA,
        MDUnitType.LAVA,
        MDUnitType.LAVA_DROP,
        MDUnitType.NANO,
        MDUnitType.SPECIAL_ITEM_ENEMY
    )

    /**
     * Gates control: run sets it, while stop and clearSystem clear it.
     */
    private var active = false
    /**
     * Timeline ids are filled by load, and clearSystem resets them to NO_COMP_ID.
     */
    private var animationUpId: CompId = NO_COMP_ID
    private var animationRightId: CompId = NO_COMP_ID
    private var animationDownId: CompId = NO_COMP_ID
    private var animationLeftId: CompId = NO_COMP_ID
    /**
     * Indexed by entity index, so clearSystem can delete every spider at once. deleteUnit clears
     * the bit for a single spider.
     */
    private val entityIds = BitSet()

    /**
     * Acts only when active, on a normal tick, and when the normal scheduler reports an update, so
     * spiders move at the scheduler's pace rather than every frame.
     */
    fun control(entityId: Int, unit: EUnit) {
        if (!active || !PlaySystem.normalTick) return

        if (PlayUtils.playScheduler.normal.needsUpdate()) {
            val tile: ETile = FFContext[entityId, ETile]
            val xPos = tile.ff_Position.x
            val yPos = tile.ff_Position.y

            // An explosion returns at once, and the spider neither moves nor turns in that update.
            if (PlayUtils.hasTypeInSurrounding(xPos, yPos, explodeOnSurrounding)) {
                ExplosionSystem.smallExplosion(xPos, yPos, MDUnitType.EMERALD, true, true)
                return
            }

            // Any state other than WALKING, including the initial IDLE, is handled as roaming.
            if (unit.state == MDUnitState.WALKING) {
                attackControl(entityId, unit, tile)
            } else {
                idleControl(entityId, unit, tile)
            }
        }
    }

    /**
     * self is the spider's entity and other is the entity that hit it; only other's unit type
     * decides the outcome.
     */
    fun hitAction(self: Int, other: Int) {
        val otherType = FFContext[other, EUnit].type
        if (explodeByHit.contains(otherType)) {
            val tile: ETile = FFContext[self, ETile]
            // Every type in explodeByHit, a ROCK too, turns the spider's blast into EMERALDs.
            ExplosionSystem.smallExplosion(tile.ff_Position.x, tile.ff_Position.y, MDUnitType.EMERALD, true, true)
        }
    }

    private fun idleControl(id: Int, unit: EUnit, tile: ETile) {
        val xPos = tile.ff_Position.x
        val yPos = tile.ff_Position.y
        val currentDirection = unit.direction
        val ndx = xPos - NanoSystem.playerPositionX
        val ndy = yPos - NanoSystem.playerPositionY
        // Integer squares are summed as a Double, and the root is truncated. For example, offsets
        // 3 and 4 give 5, while offsets 1 and 1 give sqrt(2) ≈ 1.41, which becomes 1.
        val distance = sqrt(ndx * ndx + ndy.toDouble() * ndy).toInt()
        // Reaching scan range only switches the state, and the chase starts on the next update.
        if (distance <= PlaySystem.playState.currentZone.zone.spiderScanDistance) {
            unit.state = MDUnitState.WALKING
            return
        }

        // The spider tries the rotateRight2 direction first, turning and stepping together, and
        // otherwise keeps going straight ahead.
        val newDirection = GeomUtils.rotateRight2(currentDirection)
        if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, newDirection)) {
            changeDirection(id, unit, newDirection)
            PlayUtils.moveOne(xPos, yPos, tile, newDirection)
        } else if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, currentDirection)) {
            PlayUtils.moveOne(xPos, yPos, tile, currentDirection)
        } else {
            // When both tiles are blocked, the spider only turns to the rotateLeft2 direction and
            // stays put until the next update.
            changeDirection(id, unit, GeomUtils.rotateLeft2(currentDirection))
        }
    }

    private fun attackControl(id: Int, unit: EUnit, tile: ETile) {
        val xPos = tile.ff_Position.x
        val yPos = tile.ff_Position.y
        val currentDirection = unit.direction
        val ndx = xPos - NanoSystem.playerPositionX
        val ndy = yPos - NanoSystem.playerPositionY
        val distance = sqrt(ndx * ndx + ndy.toDouble() * ndy).toInt()
        // This is the same threshold that idleControl uses, with the comparison inverted, so every
        // distance maps to exactly one state.
        if (distance > PlaySystem.playState.currentZone.zone.spiderScanDistance) {
            unit.state = MDUnitState.IDLE
            return
        }

        // Each axis picks the step that reduces the offset. For example, ndx = 3 (spider to the
        // player's east in x) gives WEST, and ndx = 0 gives NONE.
        val xDir =
            if (ndx > 0) Direction.WEST
            else if (ndx < 0) Direction.EAST
            else Direction.NONE
        val yDir =
            if (ndy > 0) Direction.NORTH
            else if (ndy < 0) Direction.SOUTH
            else Direction.NONE

        // The larger offset is tried first, and ties go to x. For example, with ndx = 3 and ndy =
        // -2, the spider tries WEST and then SOUTH.
        val moveDirection =
            if (abs(ndx) >= abs(ndy)) {
                if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, xDir)) xDir
                else if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, yDir)) yDir
                else Direction.NONE
            } else {
                if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, yDir)) yDir
                else if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, xDir)) xDir
                else Direction.NONE
            }

        // When both steps are blocked, the spider turns to face xDir, or else yDir, without
        // moving. It keeps its facing if both already match or are NONE.
        if (moveDirection == Direction.NONE) {
            if (xDir != Direction.NONE && xDir != currentDirection) changeDirection(id, unit, xDir)
            else if (yDir != Direction.NONE && yDir != currentDirection) changeDirection(id, unit, yDir)
        } else if (moveDirection == currentDirection) {
            PlayUtils.moveOne(xPos, yPos, tile, currentDirection)
        } else {
            changeDirection(id, unit, moveDirection)
        }
    }

    /**
     * Builds four looping timelines that drive ETile's sprite reference, one per facing.
     * getAnimationId maps directions to them.
     */
    override fun load(playState: PlayState) {
        val playTileSet = PlaySystem.gameTileSet
        animationUpId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = playTileSet.SPIDER_UP
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }

        animationRightId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = playTileSet.SPIDER_RIGHT
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }

        animationDownId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = playTileSet.SPIDER_DOWN
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }

        animationLeftId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = playTileSet.SPIDER_LEFT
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
        val playTileSet = PlaySystem.gameTileSet
        // Any non-spider type falls back to facing NORTH.
        val direction = when (unitType) {
            MDUnitType.SPIDER_UP -> Direction.NORTH
            MDUnitType.SPIDER_RIGHT -> Direction.EAST
            MDUnitType.SPIDER_DOWN -> Direction.SOUTH
            MDUnitType.SPIDER_LEFT -> Direction.WEST
            else -> Direction.NORTH
        }
        // The new entity's index is stored so that clearSystem and deleteUnit can find it.
        entityIds.set(
            Entity.buildAndActivate {
                ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA) }
                ff_With(ETile) {
                    ff_Sprite(playTileSet.SPIDER_DOWN_1)
                    ff_Position(x, y)
                }
                ff_With(EUnit) {
                    // New spiders start roaming and attach the timeline for their facing.
                    state = MDUnitState.IDLE
                    this.direction = direction
                    type = unitType
                    control = SpiderSystem::control
                    hit = SpiderSystem::hitAction
                    dispose = SpiderSystem::deleteUnit
                }
                ff_With(EAnimation) { ff_WithAnimation(getAnimationId(direction)) }
            }.index
        )
    }

    /**
     * The old animation is detached using unit.direction before setNewDirection overwrites it;
     * swapping the order would detach the new timeline instead.
     */
    private fun changeDirection(entityId: Int, unit: EUnit, newDirection: Direction) {
        AnimationSystem.detachEntityAnimation(entityId, getAnimationId(unit.direction).index)
        AnimationSystem.registerEntityAnimation(entityId, getAnimationId(newDirection).index)
        setNewDirection(unit, newDirection)
    }

    /**
     * Keeps type and direction consistent. A direction with no spider type, such as NONE, leaves
     * the type unchanged while still storing the direction.
     */
    private fun setNewDirection(unit: EUnit, direction: Direction) {
        unit.apply {
            this.type = when (direction) {
                Direction.NORTH -> MDUnitType.SPIDER_UP
                Direction.EAST -> MDUnitType.SPIDER_RIGHT
                Direction.SOUTH -> MDUnitType.SPIDER_DOWN
                Direction.WEST -> MDUnitType.SPIDER_LEFT
                else -> this.type
            }
            this.direction = direction
        }
    }

    /**
     * NONE and any other non-cardinal direction fall back to the down animation.
     */
    fun getAnimationId(direction: Direction): CompId {
        return when (direction) {
            Direction.NORTH -> animationUpId
            Direction.EAST -> animationRightId
            Direction.SOUTH -> animationDownId
            Direction.WEST -> animationLeftId
            else -> animationDownId
        }
    }

    /**
     * The entity is found through the play tile grid at (x, y), removed, and its cell is refilled
     * with a SPACE unit.
     */
    override fun deleteUnit(x: Int, y: Int) {
        val entityId: Int = FFContext[TileGrid, Components.PLAY_TILE_GRID]
            .get(x, y)

        entityIds[entityId] = false
        FFContext.delete(Entity, entityId)

        SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
    }

    /**
     * Clears active first so control stops acting. It then deletes the entities and the timelines
     * and resets the ids, so load must run again before new spiders are animated.
     */
    override fun clearSystem() {
        active = false
        FFContext.deleteAllQuietly(Entity, entityIds)
        entityIds.clear()

        FFContext.deleteQuietly(animationUpId)
        FFContext.deleteQuietly(animationRightId)
        FFContext.deleteQuietly(animationLeftId)
        FFContext.deleteQuietly(animationDownId)

        animationUpId = NO_COMP_ID
        animationRightId = NO_COMP_ID
        animationLeftId = NO_COMP_ID
        animationDownId = NO_COMP_ID
    }

}
