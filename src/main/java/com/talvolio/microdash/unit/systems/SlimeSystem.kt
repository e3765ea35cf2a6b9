/*
 * Runs the slime hazard in the play grid: slime tiles spread at random into neighbouring empty
 * space, and slime drops fall along increasing y until blocked, then turn into slime. Live
 * entities are tracked by entity index in two bitsets, filled by createUnit and cleared by
 * deleteUnit, which also refills the cell with space. load builds the two looping sprite
 * animations and hooks ctrl to the app update event. ctrl only works between run and stop, on
 * ticks where the normal scheduler needs an update, and clearSystem undoes everything load and
 * createUnit set up.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.Components.PLAY_TILE_GRID
import com.talvolio.microdash.Components.PLAY_VIEW_CAMERA
import com.talvolio.microdash.Init.Sounds
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem.gameTileSet
import com.talvolio.microdash.world.PlaySystem.playFX
import com.talvolio.microdash.world.PlaySystem.playState
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.microdash.world.PlayUtils.deleteEntityAt
import com.talvolio.microdash.world.PlayUtils.hasTypeInSurrounding
import com.talvolio.microdash.world.PlayUtils.isOfType
import com.talvolio.microdash.world.PlayUtils.playScheduler
import com.talvolio.util.geom.Direction

import java.util.BitSet

import kotlin.random.Random

object SlimeSystem : MDUnitSystem {

    override val supportingTypes = arrayOf(MDUnitType.SLIME, MDUnitType.SLIME_DROP)

    private var active = false

    private val slimeEntityIds = BitSet()
    /**
     * Scratch copy of slimeEntityIds used only as the iteration set in ctrl.
     */
    private val slimeIteration = BitSet()

    private val dropEntityIds = BitSet()

    private var slimeAnimationId: CompId = NO_COMP_ID
    private var dropAnimationId: CompId = NO_COMP_ID

    private fun ctrl() {
        if (active && playScheduler.normal.needsUpdate()) {

            // Snapshot before iterating: slimes created by growOne set bits in slimeEntityIds
            // only, so a new slime, even one with a higher index than the cursor, cannot grow
            // again in the same tick.
            slimeIteration.clear()
            slimeIteration.or(slimeEntityIds)

            var i = slimeIteration.nextSetBit(0)
            while (i >= 0) {
                val tile = FFContext.get(i, ETile)
                val xPos = tile.ff_Position.x
                val yPos = tile.ff_Position.y

                // The grow roll compares slimeGrowFactor against 0..99, so a factor of 30 gives
                // about a 30% chance per slime per tick, 0 never grows and 100 or more always
                // grows.
                if (hasTypeInSurrounding(xPos, yPos, MDUnitType.SPACE) &&
                    Random.nextInt(100) < playState.currentZone.zone.slimeGrowFactor) {

                    // Takes the first empty cell in the fixed order x+1, y+1, x-1, y-1, so each
                    // slime adds at most one cell per tick; if none of these four is space,
                    // nothing grows.
                    if (isOfType(xPos + 1, yPos, MDUnitType.SPACE))
                        growOne(xPos + 1, yPos)
                    else
                    if (isOfType(xPos , yPos + 1, MDUnitType.SPACE))
                        growOne(xPos, yPos + 1)
                    else
                    if (isOfType(xPos - 1, yPos, MDUnitType.SPACE))
                        growOne(xPos - 1, yPos)
                    else
                    if (isOfType(xPos , yPos - 1, MDUnitType.SPACE))
                        growOne(xPos, yPos - 1)
                }

                // go next
                i = slimeIteration.nextSetBit(i + 1)
            }

            // Walks the live set directly; deleteUnit clears the current bit, and the slime made
            // in its place goes into slimeEntityIds, not this set.
            i = dropEntityIds.nextSetBit(0)
            while (i >= 0) {
                val unit = FFContext.get(i, EUnit)
                val tile = FFContext.get(i, ETile)
                val xPos = tile.ff_Position.x
                val yPos = tile.ff_Position.y

                // NONE was set on an earlier tick when the drop landed, so a drop lands on one
                // tick and becomes slime on a later one.
                if (unit.direction == Direction.NONE) {
                    deleteUnit(xPos, yPos)
                    createUnit(xPos, yPos, MDUnitType.SLIME)
                } else
                if (isOfType(xPos, yPos  + 1, MDUnitType.SPACE))
                    PlayUtils.moveOne(xPos, yPos , tile, Direction.SOUTH)
                else {
                    // Blocked: the drop stops and the unit below receives its hit handler with the
                    // drop's id as the second argument.
                    val otherId = PlayUtils.getEntityId(tile.ff_Position, Direction.SOUTH)
                    val otherUnit = FFContext.get(otherId, EUnit)

                    unit.direction = Direction.NONE
                    otherUnit.hit(otherId, i)
                }
                // go next
                i = dropEntityIds.nextSetBit(i + 1)
            }
        }
    }

    /**
     * Hit handler of slime units: when the other unit is a lava drop, the lava drop's entity is
     * deleted at its tile position; any other type is ignored.
     */
    private fun hitAction(self : Int, other: Int) {
        val otherUnit = FFContext.get(other, EUnit)
        if (otherUnit.type == MDUnitType.LAVA_DROP) {
            val tilePos = FFContext.get(other, ETile).ff_Position
            deleteEntityAt(tilePos)
        }
    }

    override fun load(playState: PlayState) {
        slimeAnimationId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = gameTileSet.SLIME
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }
        dropAnimationId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = gameTileSet.SLIME_DROP
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }
        // The same function reference is passed to disposeListener in clearSystem.
        FFContext.registerListener(FFApp.UpdateEvent, this::ctrl)
    }

    override fun run() {
        active = true
    }

    override fun stop() {
        active = false
    }

    private fun growOne(xPos: Int, yPos: Int) {
        createUnit(xPos, yPos, MDUnitType.SLIME)
        playFX(Sounds.SLIME.soundInstId, channel = 9)
    }

    /**
     * Spawns a falling slime drop at (x, y) and plays the slime sound on channel 9.
     */
    private fun grow(x: Int, y: Int) {
        playFX(Sounds.SLIME.soundInstId, channel = 9)
        createUnit(x, y, MDUnitType.SLIME_DROP)
    }

    /**
     * Builds the entity and records its index in the matching set; unit types other than the two
     * supported ones are ignored. Slimes get hitAction as their hit handler, while drops get none
     * and start moving south.
     */
    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        when (unitType) {

            MDUnitType.SLIME -> slimeEntityIds.set(Entity.buildAndActivate {
                ff_With(ETransform) { ff_View(PLAY_VIEW_CAMERA) }
                ff_With(ETile) {
                    ff_Sprite(gameTileSet.SLIME_1)
                    ff_Position(x, y)
                }
                ff_With(EUnit) {
                    type = MDUnitType.SLIME
                    dispose = this@SlimeSystem::deleteUnit
                    hit = this@SlimeSystem::hitAction
                }
                ff_With(EAnimation) { ff_WithAnimation(slimeAnimationId) }
            }.index)

            MDUnitType.SLIME_DROP -> dropEntityIds.set(Entity.buildAndActivate {
                ff_With(ETransform) { ff_View(PLAY_VIEW_CAMERA) }
                ff_With(ETile) {
                    ff_Sprite(gameTileSet.SLIME_DROP_1)
                    ff_Position(x, y)
                }
                ff_With(EUnit) {
                    direction = Direction.SOUTH
                    type = MDUnitType.SLIME_DROP
                    dispose = this@SlimeSystem::deleteUnit
                }
                ff_With(EAnimation) { ff_WithAnimation(dropAnimationId) }
            }.index)
            else -> {
            }
        }
    }

    override fun deleteUnit(x: Int, y: Int) {
        // The entity is found through the play tile grid at (x, y), so the cell must hold a unit
        // entity.
        val entityId = FFContext.get(TileGrid, PLAY_TILE_GRID).get(x, y)
        val type = FFContext.get(entityId, EUnit).type
        when (type) {
            MDUnitType.SLIME -> slimeEntityIds.clear(entityId)
            MDUnitType.SLIME_DROP -> dropEntityIds.clear(entityId)
            else -> {}
        }
        FFContext.delete(Entity, entityId)
        // Refills the freed cell with space so the grid keeps a unit at every cell, which lets
        // surrounding slimes grow into it.
        SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
    }

    override fun clearSystem() {
        // Stops updates first, then deletes every tracked entity and resets both sets and
        // animation ids so load can run again.
        FFContext.disposeListener(FFApp.UpdateEvent, this::ctrl)
        active = false

        FFContext.deleteAllQuietly(Entity, slimeEntityIds)
        slimeEntityIds.clear()
        FFContext.deleteAllQuietly(Entity, dropEntityIds)
        dropEntityIds.clear()

        FFContext.deleteQuietly(slimeAnimationId).also { slimeAnimationId = NO_COMP_ID }
        FFContext.deleteQuietly(dropAnimationId).also { dropAnimationId = NO_COMP_ID }
    }
}
