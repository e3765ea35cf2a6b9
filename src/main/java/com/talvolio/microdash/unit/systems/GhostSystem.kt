/*
 * Drives ghost units on the play grid. Each ghost walks straight until it is blocked, then turns
 * in a fixed order of preference. It explodes into a unit type taken from the current zone when
 * certain types sit next to it or when falling objects hit it. createUnit builds an entity whose
 * EUnit callbacks point back at control, hitAction and deleteUnit, and it records the entity index
 * in entityIds so clearSystem can remove every ghost at once. The two looping sprite timelines
 * built in load are what getAnimationId hands out, and control does nothing until run sets active.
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
import com.talvolio.microdash.Batch
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.util.geom.Direction
import java.util.BitSet
import kotlin.random.Random

object GhostSystem : MDUnitSystem {

    override val supportingTypes: Array<MDUnitType> = arrayOf(
        MDUnitType.GHOST_DOWN,
        MDUnitType.GHOST_LEFT,
        MDUnitType.GHOST_RIGHT,
        MDUnitType.GHOST_UP)

    /**
     * Unit types whose hit on a ghost triggers hitAction's explosion; the drop types also appear
     * in explodeOnSurrounding.
     */
    private val explodeByHit: Set<MDUnitType> = setOf(
        MDUnitType.DIAMOND,
        MDUnitType.EMERALD,
        MDUnitType.ROCK,
        MDUnitType.SLIME_DROP,
        MDUnitType.LAVA_DROP)
    /**
     * Unit types that make control explode the ghost as soon as any of them is found around its
     * cell.
     */
    private val explodeOnSurrounding: Set<MDUnitType> = setOf(
        MDUnitType.LAVA,
        MDUnitType.SLIME,
        MDUnitType.LAVA_DROP,
        MDUnitType.SLIME_DROP,
        MDUnitType.SPECIAL_ITEM_ENEMY)

    /**
     * Set by run and cleared by stop and clearSystem, so ghosts freeze between levels or while
     * paused.
     */
    private var active: Boolean = false

    /**
     * Timelines created in load and shared by all ghosts; clearSystem resets both to NO_COMP_ID
     * after deleting them.
     */
    private var animationRightId: CompId = NO_COMP_ID
    private var animationLeftId: CompId = NO_COMP_ID

    /**
     * One bit per live ghost, keyed by entity index, so clearSystem can delete them all in one
     * call.
     */
    private val entityIds = BitSet()

    internal fun control(entityId: Int, unit: EUnit) {
        if (!active || !PlaySystem.normalTick)
            return

        val tile = FFContext[entityId, ETile]
        val xPos = tile.ff_Position.x
        val yPos = tile.ff_Position.y

        // NANO counts as a trigger only while the player lacks BLU_BATCH, so that batch lets nano
        // units sit beside ghosts safely.
        if (PlayUtils.hasTypeInSurrounding(xPos, yPos, explodeOnSurrounding)
            || (!GameState.hasBatch(Batch.BLU_BATCH) && PlayUtils.hasTypeInSurrounding(xPos, yPos, MDUnitType.NANO))) {
            // Returns at once because the explosion replaces the ghost's cell, and no movement
            // should follow.
            ExplosionSystem.bigExplosion(xPos, yPos, convertTo(), withSound = false)
            return
        }

        var currentDirection = unit.direction
        // A free cell ahead means the ghost moves one step and keeps its direction and animation
        // unchanged.
        if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, currentDirection)) {
            PlayUtils.moveOne(xPos, yPos, tile, currentDirection)
            return
        } else {
            // blocked: try turning right, then left, otherwise turn back
            currentDirection = when (unit.direction) {
                // For example, a ghost heading WEST with SPACE to the north turns NORTH. If north
                // and south are both blocked, it reverses to EAST. Only the direction changes on
                // this tick, and the move happens on the next one.
                Direction.WEST -> if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, Direction.NORTH))
                                        Direction.NORTH
                                    else if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, Direction.SOUTH))
                                        Direction.SOUTH
                                    else Direction.EAST
                Direction.NORTH -> if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, Direction.EAST))
                                        Direction.EAST
                                    else if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, Direction.WEST))
                                        Direction.WEST
                                    else Direction.SOUTH
                Direction.EAST -> if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, Direction.SOUTH))
                                        Direction.SOUTH
                                    else if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, Direction.NORTH))
                                        Direction.NORTH
                                    else Direction.WEST
                Direction.SOUTH -> if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, Direction.WEST))
                                        Direction.WEST
                                    else if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, Direction.EAST))
                                        Direction.EAST
                                    else Direction.NORTH
                else -> currentDirection
            }

            // The facing is stored both in the unit type and in the direction, so the animation
            // must be refreshed from the new type.
            setDirection(unit, currentDirection)
            updateAnimation(entityId, unit.type)
        }
    }


    /**
     * self is the ghost and other is the unit that hit it; hits from any type outside explodeByHit
     * are ignored.
     */
    internal fun hitAction(self: Int, other: Int) {
        val otherType = FFContext[other, EUnit].type
        if (explodeByHit.contains(otherType)) {
            ExplosionSystem.bigExplosion(FFContext[self, ETile].ff_Position, convertTo(), withSound = false)
        }
    }

    override fun load(playState: PlayState) {
        val playTileSet: GameTileSet = PlaySystem.gameTileSet
        animationLeftId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = playTileSet.GHOST_LEFT
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }
        animationRightId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = playTileSet.GHOST_RIGHT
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

    /**
     * Keeps the type and the direction in step; a direction other than the four compass points
     * leaves the type unchanged.
     */
    private fun setDirection(unit: EUnit, direction: Direction) {
        val type = when (direction) {
            Direction.WEST -> MDUnitType.GHOST_LEFT
            Direction.NORTH -> MDUnitType.GHOST_UP
            Direction.EAST -> MDUnitType.GHOST_RIGHT
            Direction.SOUTH -> MDUnitType.GHOST_DOWN
            else -> unit.type
        }
        unit.type = type
        unit.direction = direction
    }

    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        val playTileSet: GameTileSet = PlaySystem.gameTileSet
        // The index of the new entity is marked in entityIds so that clearSystem can find it
        // later.
        entityIds[Entity.buildAndActivate {
            ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA) }
            ff_With(ETile) {
                ff_Sprite(playTileSet.GHOST_LEFT_1)
                ff_Position(x, y)
            }
            ff_With(EUnit) {
                // Any type that is not a ghost type starts out heading NORTH.
                direction = when(unitType) {
                    MDUnitType.GHOST_UP -> Direction.NORTH
                    MDUnitType.GHOST_RIGHT -> Direction.EAST
                    MDUnitType.GHOST_DOWN -> Direction.SOUTH
                    MDUnitType.GHOST_LEFT -> Direction.WEST
                    else -> Direction.NORTH
                }
                type = unitType
                // The unit system calls back into this object through these references for ticks,
                // hits and removal.
                control = GhostSystem::control
                hit = GhostSystem::hitAction
                dispose = GhostSystem::deleteUnit
            }
            ff_With(EAnimation) {
                ff_WithAnimation(getAnimationId(unitType))
            }
        }.index] = true
    }

    override fun deleteUnit(x: Int, y: Int) {
        // Looks up the entity from the grid cell and then fills the freed cell with a SPACE unit,
        // so the grid never holds a gap.
        val entityId = FFContext[TileGrid, Components.PLAY_TILE_GRID][x, y]
        entityIds[entityId] = false
        FFContext.delete(Entity, entityId)
        SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
    }

    override fun clearSystem() {
        active = false
        FFContext.deleteAllQuietly(Entity, entityIds)
        entityIds.clear()
        FFContext.deleteQuietly(animationLeftId)
        FFContext.deleteQuietly(animationRightId)
        animationRightId = NO_COMP_ID
        animationLeftId = NO_COMP_ID
    }

    private fun updateAnimation(entityId: Int, unitType: MDUnitType) {
        // Both timelines are detached before the matching one is registered, so a ghost that has
        // just turned does not keep its old timeline.
        AnimationSystem.detachEntityAnimation(entityId, animationRightId.index)
        AnimationSystem.detachEntityAnimation(entityId, animationLeftId.index)
        AnimationSystem.registerEntityAnimation(entityId, getAnimationId(unitType).index)
    }

    internal fun getAnimationId(unitType: MDUnitType): CompId {
        return when (unitType) {
            // Four facings share two timelines: UP uses the left-facing frames and DOWN uses the
            // right-facing ones.
            MDUnitType.GHOST_UP, MDUnitType.GHOST_LEFT -> animationLeftId
            MDUnitType.GHOST_DOWN, MDUnitType.GHOST_RIGHT -> animationRightId
            else -> animationRightId
        }
    }

    private fun convertTo(): MDUnitType {
        val possibleConversions = PlaySystem.playState.currentZone.zone.ghostMetamorphosis
        // A list with a single entry is returned directly. For a list of three entries, nextInt(3)
        // picks index 0, 1 or 2 with equal chance.
        return if (possibleConversions.size <= 1)
                possibleConversions[0]
            else
                possibleConversions[Random.nextInt(possibleConversions.size)]
    }
}
