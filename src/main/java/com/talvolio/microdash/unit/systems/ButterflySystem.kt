/*
 * Runs the butterfly units on the play tile grid: each butterfly is an entity with transform,
 * tile, unit and animation components, and its index is kept in a shared BitSet. load must run
 * before createUnit, because createUnit attaches the two looping sprite timelines that load
 * builds. run and stop toggle the active flag, which control checks before moving anything. A
 * butterfly explodes into diamonds when a listed type is in its surroundings or a listed type hits
 * it. clearSystem removes every tracked entity and both timelines.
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
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.util.geom.Direction
import com.talvolio.util.geom.GeomUtils
import java.util.BitSet

object ButterflySystem : MDUnitSystem {

    override val supportingTypes: Array<MDUnitType> = arrayOf(
        MDUnitType.BUTTERFLY_DOWN,
        MDUnitType.BUTTERFLY_LEFT,
        MDUnitType.BUTTERFLY_RIGHT,
        MDUnitType.BUTTERFLY_UP
    )

    /**
     * hitAction checks the type of the unit that hit the butterfly against this set; SLIME_DROP
     * and LAVA_DROP are also in explodeOnSurrounding.
     */
    private val explodeByHit = setOf(
        MDUnitType.DIAMOND, MDUnitType.EMERALD, MDUnitType.ROCK, MDUnitType.SLIME_DROP, MDUnitType.LAVA_DROP
    )

    /**
     * control checks the butterfly's surroundings against these types before it tries to move.
     */
    private val explodeOnSurrounding = setOf(
        MDUnitType.AMOEBA, MDUnitType.LAVA, MDUnitType.LAVA_DROP, MDUnitType.NANO, MDUnitType.SLIME, MDUnitType.SLIME_DROP, MDUnitType.SPECIAL_ITEM_ENEMY
    )

    /**
     * Set by run and cleared by stop and clearSystem; while it is false, control does nothing.
     */
    private var active = false

    /**
     * Both timelines are shared by all butterflies; they hold NO_COMP_ID until load runs and again
     * after clearSystem.
     */
    private var animationRightId: CompId = NO_COMP_ID
    private var animationLeftId: CompId = NO_COMP_ID

    /**
     * Indices of live butterfly entities: createUnit sets a bit, deleteUnit clears one, and
     * clearSystem deletes all of them at once.
     */
    private val entityIds = BitSet()

    override fun load(playState: PlayState) {
        val tileSet = PlaySystem.gameTileSet


        animationRightId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = tileSet.BUTTERFLY_RIGHT
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }

        animationLeftId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = tileSet.BUTTERFLY_LEFT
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
        val tileSet = PlaySystem.gameTileSet

        // A type outside the four butterfly types falls back to NORTH here and to the
        // BUTTERFLY_RIGHT_1 sprite below.
        val direction: Direction = when(unitType) {
            MDUnitType.BUTTERFLY_UP -> Direction.NORTH
            MDUnitType.BUTTERFLY_RIGHT -> Direction.EAST
            MDUnitType.BUTTERFLY_DOWN -> Direction.SOUTH
            MDUnitType.BUTTERFLY_LEFT -> Direction.WEST
            else -> Direction.NORTH
        }

        val sprite = when(unitType) {
            MDUnitType.BUTTERFLY_UP -> tileSet.BUTTERFLY_UP_1
            MDUnitType.BUTTERFLY_RIGHT -> tileSet.BUTTERFLY_RIGHT_1
            MDUnitType.BUTTERFLY_DOWN -> tileSet.BUTTERFLY_DOWN_1
            MDUnitType.BUTTERFLY_LEFT -> tileSet.BUTTERFLY_LEFT_1
            else -> tileSet.BUTTERFLY_RIGHT_1
        }

        entityIds.set(
            Entity.buildAndActivate {
                ff_With(ETransform) {
                    ff_View(Components.PLAY_VIEW_CAMERA)
                }
                ff_With(ETile) {
                    ff_Sprite(sprite)
                    ff_Position(x, y)
                }
                ff_With(EUnit) {
                    this.direction = direction
                    type = unitType
                    // Stores this system's control, hitAction and deleteUnit in the unit as its
                    // control, hit and dispose callbacks.
                    control = ButterflySystem::control
                    hit = ButterflySystem::hitAction
                    dispose = ButterflySystem::deleteUnit
                }
                ff_With(EAnimation) {
                    // The timeline depends only on the direction, so it matches the one
                    // changeDirection later detaches.
                    ff_WithAnimation(getAnimationId(direction))
                }
            }.index
        )
    }

    // Turns right if free, otherwise keeps going straight, otherwise turns left
    private fun control(entityId: Int, unit: EUnit) {
        // Both checks are needed: nothing happens while the system is stopped, and a butterfly
        // acts only on a fast tick.
        if (!active || !PlaySystem.fastTick)
            return

        val tile = FFContext[entityId, ETile]
        val x = tile.ff_Position.x
        val y = tile.ff_Position.y

        // This check comes before any movement, so a butterfly next to one of these types explodes
        // this tick instead of moving.
        if (PlayUtils.hasTypeInSurrounding(x, y, explodeOnSurrounding)) {
            ExplosionSystem.bigExplosion(x, y, MDUnitType.DIAMOND, true)
            return
        }

        val currentDirection = unit.direction
        val newDirection = GeomUtils.rotateRight2(currentDirection)

        // Right-hand rule: the turn only counts when the cell on the right is SPACE, and then the
        // butterfly turns and moves one cell in one tick.
        if (PlayUtils.isOfType(x, y, MDUnitType.SPACE, newDirection)) {
            changeDirection(entityId, unit, newDirection)
            PlayUtils.moveOne(x, y, tile, newDirection)

        } else if (PlayUtils.isOfType(x, y, MDUnitType.SPACE, currentDirection)) {
            PlayUtils.moveOne(x, y, tile, currentDirection)

        } else {
            // With the right and the front both blocked, the butterfly only turns left and stays
            // in its cell, so it retries from the new direction on its next fast tick.
            changeDirection(entityId, unit, GeomUtils.rotateLeft2(currentDirection))
        }
    }

    private fun hitAction(self: Int, other: Int) {
        // The other unit's type decides the explosion, and the explosion is centred on this
        // butterfly's own tile.
        val type = FFContext[other, EUnit].type
        if (explodeByHit.contains(type)) {
            val tile = FFContext[self, ETile]
            ExplosionSystem.bigExplosion(tile.ff_Position.x, tile.ff_Position.y, MDUnitType.DIAMOND, true)
        }
    }

    private fun changeDirection(entityId: Int, unit: EUnit, newDirection: Direction) {
        // Detach must read unit.direction before setNewDirection overwrites it, or the old
        // animation stays attached.
        AnimationSystem.detachEntityAnimation(entityId, getAnimationId(unit.direction).index)
        // Registers the new direction's timeline so the sprite animation follows the turn.
        AnimationSystem.registerEntityAnimation(entityId, getAnimationId(newDirection).index)
        setNewDirection(unit, newDirection)
    }

    private fun setNewDirection(unit: EUnit, direction: Direction) {
        // Keeps the unit type in step with the direction, so the type always shows which way the
        // butterfly faces; any other direction leaves the type as it was.
        val type = when (direction) {
            Direction.SOUTH -> MDUnitType.BUTTERFLY_DOWN
            Direction.EAST -> MDUnitType.BUTTERFLY_RIGHT
            Direction.NORTH -> MDUnitType.BUTTERFLY_UP
            Direction.WEST -> MDUnitType.BUTTERFLY_LEFT
            else -> unit.type
        }
        unit.let {
            it.type = type
            it.direction = direction
        }
    }

    /**
     * There are only two timelines: SOUTH and EAST share the right-facing one, and NORTH and WEST
     * share the left-facing one.
     */
    private fun getAnimationId(direction: Direction): CompId = when (direction) {
        Direction.SOUTH, Direction.EAST -> animationRightId
        Direction.NORTH, Direction.WEST -> animationLeftId
        else -> animationRightId
    }

    override fun deleteUnit(x: Int, y: Int) {
        // Takes the entity index stored at that grid cell, so the cell is expected to hold a
        // butterfly.
        val entityId = FFContext[TileGrid, Components.PLAY_TILE_GRID].get(x, y)
        entityIds.clear(entityId)
        FFContext.delete(Entity, entityId)
        // Puts a SPACE unit in the freed cell, so the grid is not left with a gap.
        SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
    }

    override fun clearSystem() {
        // The flag is cleared first, so control returns early while the entities are being
        // deleted.
        active = false
        FFContext.deleteAllQuietly(Entity, entityIds)
        entityIds.clear()
        FFContext.deleteQuietly(animationRightId)
        FFContext.deleteQuietly(animationLeftId)
        animationRightId = NO_COMP_ID
        animationLeftId = NO_COMP_ID
    }
}
