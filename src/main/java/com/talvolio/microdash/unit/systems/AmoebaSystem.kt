/*
 * Runs the amoeba tiles of a play zone. load builds one shared looping sprite animation, reads the
 * grow settings from the current zone and hooks ctrl to the app update event; run and stop only
 * switch the active flag that ctrl checks. Every entity made by createUnit has its index kept in
 * entityIds. deleteUnit removes an entity and leaves space in its place. change turns the whole
 * colony into another unit type, and clearSystem unhooks ctrl and frees the entities, the
 * animation and the looping sound.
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
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils

import java.util.BitSet

import kotlin.random.Random

object AmoebaSystem : MDUnitSystem {

    override val supportingTypes = arrayOf(MDUnitType.AMOEBA)

    /**
     * Unit types an amoeba may spread into, both for the neighbor check and for choosing the
     * target cell.
     */
    private val growPossible = setOf(
        MDUnitType.SPACE,
        MDUnitType.SAND1,
        MDUnitType.SAND2,
        MDUnitType.SPECIAL_ITEM_SAND
    )

    /**
     * A hit from one of these removes both the drop and the amoeba tile it hit.
     */
    private val destroyByHit = setOf(
        MDUnitType.LAVA_DROP,
        MDUnitType.SLIME_DROP,
    )

    private var active = false
    /**
     * Entity indices of the live amoeba tiles.
     */
    private val entityIds = BitSet()
    /**
     * Copy of entityIds taken at the start of each tick, so tiles that grow during the loop are
     * not visited until the next tick.
     */
    private val amoebaIteration = BitSet()
    private var animationId: CompId = NO_COMP_ID

    /**
     * growFactor is a chance per mille for each tile on each tick. With 30, Random.nextInt(1000) <
     * 30 passes about 3% of the time. growAcc caps how many passing rolls are allowed per tick,
     * and growCount counts them.
     */
    private var growFactor = 0
    private var growAcc = 0
    private var growCount = 0

    /**
     * Play id of the looping amoeba sound, or -1 while none plays.
     */
    private var soundId: Long = -1

    // On each fast tick the amoeba grows; it turns to rock when it exceeds the zone limit
    // and to diamonds when it can no longer grow anywhere.
    private val ctrl: () -> Unit = fun() {
        if (active && PlayUtils.playScheduler.fast.needsUpdate()) {
            amoebaIteration.clear()
            amoebaIteration.or(entityIds)
            val entities = amoebaIteration.cardinality()
            // When the colony is larger than the zone limit, it all becomes rock and does not grow
            // this tick.
            if (entities > PlaySystem.playState.currentZone.zone.amoebaGrowLimit) {
                change(MDUnitType.ROCK)
                return
            }

            // Stays true only if no tile has a growable neighbor, which turns the colony into
            // diamonds.
            var limit = true
            var i = amoebaIteration.nextSetBit(0)
            growCount = 0
            while (i >= 0) {
                val tile = FFContext.get(i, ETile)
                val xPos = tile.ff_Position.x
                val yPos = tile.ff_Position.y
                if (PlayUtils.hasTypeInSurrounding(xPos, yPos, growPossible)) {
                    limit = false
                    // Free cells are tried in the order up, right, down, left, and only the first
                    // match grows. growCount rises on every passing roll, so growAcc 2 allows at
                    // most two rolls per tick.
                    if (growCount < growAcc && Random.nextInt(1000) < growFactor) {
                        if (PlayUtils.isOfType(xPos, yPos - 1, growPossible))
                            grow(xPos, yPos - 1)
                        else if (PlayUtils.isOfType(xPos + 1, yPos, growPossible))
                            grow(xPos + 1, yPos)
                        else if (PlayUtils.isOfType(xPos, yPos + 1, growPossible))
                            grow(xPos, yPos + 1)
                        else if (PlayUtils.isOfType(xPos - 1, yPos, growPossible))
                            grow(xPos - 1, yPos)
                        growCount++
                    }
                }
                i = amoebaIteration.nextSetBit(i + 1)
            }

            if (limit)
                change(MDUnitType.DIAMOND)
        }
    }

    /**
     * Does nothing unless the other unit is a lava or slime drop. In that case the drop is removed
     * through its own system, then this tile.
     */
    internal fun hitAction(self: Int, other: Int) {
        val otherUnit = FFContext.get(other, EUnit)
        if (destroyByHit.contains(otherUnit.type)) {
            val tilePos = FFContext.get(other, ETile).ff_Position
            MDUnitSystem.systemForEntity(other).deleteUnit(tilePos)
            deleteUnit(FFContext.get(self, ETile).ff_Position)
        }
    }

    override fun load(playState: PlayState) {
        val generalTileSet = FFContext.get(GeneralTileSet, Components.GENERAL_TILESET)
        animationId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = generalTileSet.AMOEBA
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }

        growFactor = PlaySystem.playState.currentZone.zone.amoebaGrowFactor
        growAcc = PlaySystem.playState.currentZone.zone.amoebaGrowAcc

        // ctrl stays idle until run sets active, and clearSystem removes it again.
        FFContext.registerListener(FFApp.UpdateEvent, ctrl)
    }

    override fun run() {
        active = true
    }

    override fun stop() {
        active = false
    }

    internal fun grow(x: Int, y: Int) {
        createUnit(x, y, MDUnitType.AMOEBA)
    }

    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        val generalTileSet = FFContext.get(GeneralTileSet, Components.GENERAL_TILESET)
        // The unit type is always AMOEBA, whatever unitType is passed in. The new entity's index
        // is recorded so that ctrl and change can find it.
        entityIds.set(Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.PLAY_VIEW_CAMERA)
            }
            ff_With(ETile) {
                ff_Sprite(generalTileSet.AMOEBA_1)
                ff_Position(x, y)
            }
            ff_With(EUnit) {
                type = MDUnitType.AMOEBA
                dispose = AmoebaSystem::deleteUnit
                hit = AmoebaSystem::hitAction
            }
            ff_With(EAnimation) {
                ff_WithAnimation(animationId)
            }
        }.index)

        // Starts the looping sound only once, however many tiles are created.
        if (soundId < 0)
            soundId = PlaySystem.playFX(Init.Sounds.AMOEBA.soundInstId, 10, true)
    }

    /**
     * deleteUnit clears each bit at or before i, so nextSetBit(i + 1) still finds the remaining
     * tiles. Each cell first becomes space, then the target system creates its unit there.
     */
    internal fun change(type: MDUnitType) {
        var i = entityIds.nextSetBit(0)
        val changeSystem = MDUnitSystem.systemForType(type)
        while (i >= 0) {
            val tile = FFContext.get(i, ETile)
            val x = tile.ff_Position.x
            val y = tile.ff_Position.y
            deleteUnit(x, y)
            changeSystem.createUnit(x, y, type)

            i = entityIds.nextSetBit(i + 1)
        }

        if (soundId >= 0) {
            FFContext.audio.stopSound(Init.Sounds.AMOEBA.soundInstId, soundId)
            soundId = -1
        }
    }

    override fun deleteUnit(x: Int, y: Int) {
        // The entity is found through the play tile grid at that cell, then dropped from the set
        // and deleted.
        val entityId = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)[x, y]
        entityIds.clear(entityId)
        FFContext.delete(Entity, entityId)

        SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
    }

    override fun clearSystem() {
        FFContext.disposeListener(FFApp.UpdateEvent, ctrl)
        active = false
        FFContext.deleteAllQuietly(Entity, entityIds)
        entityIds.clear()
        FFContext.deleteQuietly(animationId)
        animationId = NO_COMP_ID

        if (soundId >= 0) {
            FFContext.audio.stopSound(Init.Sounds.AMOEBA.soundInstId, soundId)
            soundId = -1
        }
    }
}
