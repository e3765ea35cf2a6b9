/*
 * Manages the collectible items in the play grid (four keys, a bomb and four opals). It creates a
 * tile entity for each item, handles pickup and removal, and now and then starts the opal sprite
 * animations. load builds one animation per opal color and registers ctrl on the update event.
 * createUnit attaches the matching animation to each opal, so opals created before load get none.
 * A pickup or deletion swaps the item's cell for a space unit, and clearSystem undoes everything
 * load and createUnit set up.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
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

object ItemsSystem : MDUnitSystem {

    override val supportingTypes: Array<MDUnitType>
        get() = supportingTypesArray

    /**
     * The getter returns this same array instance on every call.
     */
    private val supportingTypesArray = arrayOf(
        MDUnitType.KEY_BLU,
        MDUnitType.KEY_GREEN,
        MDUnitType.KEY_RED,
        MDUnitType.KEY_WHITE,
        MDUnitType.BOMB,
        MDUnitType.OPAL_BLU,
        MDUnitType.OPAL_GREEN,
        MDUnitType.OPAL_RED,
        MDUnitType.OPAL_BLACK,
    )

    /**
     * itemPickup uses this set and keys to pick a sound; BOMB is in neither set and has its own
     * branch.
     */
    private val opals: Set<MDUnitType> = setOf(
        MDUnitType.OPAL_BLU,
        MDUnitType.OPAL_GREEN,
        MDUnitType.OPAL_RED,
        MDUnitType.OPAL_BLACK,
    )

    private val keys: Set<MDUnitType> = setOf(
        MDUnitType.KEY_BLU,
        MDUnitType.KEY_GREEN,
        MDUnitType.KEY_RED,
        MDUnitType.KEY_WHITE,
    )

    /**
     * Holds the index of every entity that createUnit builds, so clearSystem can delete them all
     * in one call.
     */
    private var entityIds = BitSet()
    /**
     * These stay NO_COMP_ID until load runs and go back to it in clearSystem. Each id is shared by
     * every opal entity of that color.
     */
    private var opalBluAnimId = NO_COMP_ID
    private var opalGreenAnimId = NO_COMP_ID
    private var opalRedAnimId = NO_COMP_ID
    private var opalBlackAnimId = NO_COMP_ID
    private val loadedSingletons = HashSet<MDUnitType>()

    /**
     * Installed as EUnit.collect for every item. The type is written into the shared CollectEvent
     * object before notify so listeners can read it. It always returns true.
     */
    private fun itemPickup(self: Int, other: Int): Boolean {
        val eUnit = FFContext.get(self, EUnit)
        PlaySystem.CollectEvent.unitType = eUnit.type
        FFContext.notify(PlaySystem.CollectEvent)

        if (opals.contains(eUnit.type)) {
            PlaySystem.playFX(Init.Sounds.COLLECT_OPAL.soundInstId, 2)
        } else if (keys.contains(eUnit.type)) {
            PlaySystem.playFX(Init.Sounds.COLLECT_KEY.soundInstId, 2)
        } else if (eUnit.type == MDUnitType.BOMB) {
            PlaySystem.playFX(Init.Sounds.COLLECT_BOMB.soundInstId, 2)
        }

        // Deletes by tile position, so deleteUnit finds this entity again through the grid and
        // leaves a space unit in its place.
        deleteUnit(FFContext.get(self, ETile).ff_Position)
        return true
    }

    // on slow ticks, each opal animation gets a 20% chance to be activated
    private fun ctrl() {
        // ctrl runs on every update but does work only when the slow scheduler is due.
        // nextInt(100) gives 0..99, and only 0..19 pass, so each color rolls 20 in 100 on its own.
        if (PlayUtils.playScheduler.slow.needsUpdate())
            for (i in 0..3) {
                if (Random.Default.nextInt(100) < 20) {
                    val animId = when (i) {
                        0 -> opalBluAnimId
                        1 -> opalGreenAnimId
                        2 -> opalRedAnimId
                        3 -> opalBlackAnimId
                        else -> NO_COMP_ID
                    }
                    // Skips colors whose animation was never built or has been cleared, so nothing
                    // is activated before load or after clearSystem.
                    if (animId != NO_COMP_ID)
                        FFContext.activate(animId)
                }
            }
    }

    override fun load(playState: PlayState) {
        val generalTileSet = FFContext.get(GeneralTileSet, Components.GENERAL_TILESET)
        // Each timeline drives the tile's sprite reference, which cycles the frames of that opal's
        // sprite.
        opalBluAnimId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = generalTileSet.OPAL_BLU
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
        }
        opalGreenAnimId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = generalTileSet.OPAL_GREEN
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
        }
        opalRedAnimId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = generalTileSet.OPAL_RED
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
        }
        opalBlackAnimId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = generalTileSet.OPAL_BLACK
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
        }

        FFContext.registerListener(FFApp.UpdateEvent, ::ctrl)
    }

    override fun stop() {
    }

    override fun run() {

    }

    /**
     * Picks the first frame for opals and the single sprite for the other items. Any type outside
     * the nine supported ones throws IllegalStateException.
     */
    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        val generalTileSet = FFContext.get(GeneralTileSet, Components.GENERAL_TILESET)
        val sprite = when (unitType) {
            MDUnitType.KEY_BLU -> generalTileSet.KEY_BLU
            MDUnitType.KEY_GREEN -> generalTileSet.KEY_GREEN
            MDUnitType.KEY_RED -> generalTileSet.KEY_RED
            MDUnitType.KEY_WHITE -> generalTileSet.KEY_WHITE
            MDUnitType.BOMB -> generalTileSet.BOMB_1
            MDUnitType.OPAL_BLU -> generalTileSet.OPAL_BLU_1
            MDUnitType.OPAL_GREEN -> generalTileSet.OPAL_GREEN_1
            MDUnitType.OPAL_RED -> generalTileSet.OPAL_RED_1
            MDUnitType.OPAL_BLACK -> generalTileSet.OPAL_BLACK_1
            else -> throw IllegalStateException()
        }

        val animationId = when (unitType) {
            MDUnitType.OPAL_BLU -> opalBluAnimId
            MDUnitType.OPAL_GREEN -> opalGreenAnimId
            MDUnitType.OPAL_RED -> opalRedAnimId
            MDUnitType.OPAL_BLACK -> opalBlackAnimId
            else -> NO_COMP_ID
        }

        val entityId = Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.PLAY_VIEW_CAMERA)
            }
            ff_With(ETile) {
                ff_Sprite(sprite)
                ff_Position(x, y)
            }
            ff_With(EUnit) {
                type = unitType
                collect = ::itemPickup
                dispose = ::deleteUnit
            }
            // Only opals get an EAnimation; keys and the bomb stay static.
            if (animationId != NO_COMP_ID) {
                ff_With(EAnimation) {
                    ff_WithAnimation(animationId)
                }
            }
        }
        // Records the index so clearSystem can delete the entity.
        entityIds.set(entityId.index)
        loadedSingletons.add(unitType)
    }

    /**
     * Finds the entity through the tile grid, untracks and deletes it, and then fills the cell
     * with a space unit so the cell is never left empty.
     */
    override fun deleteUnit(x: Int, y: Int) {
        val entityId = FFContext.get(TileGrid, Components.PLAY_TILE_GRID).get(x, y)
        entityIds.clear(entityId)

        FFContext.delete(Entity, entityId)

        SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
    }

    override fun clearSystem() {
        // The listener is removed first, so ctrl cannot activate animations while they are
        // deleted. The ids are reset so that later calls see NO_COMP_ID until load runs again.
        FFContext.disposeListener(FFApp.UpdateEvent, ::ctrl)

        FFContext.deleteAllQuietly(Entity, entityIds)
        entityIds.clear()
        FFContext.deleteQuietly(opalBluAnimId)
        FFContext.deleteQuietly(opalGreenAnimId)
        FFContext.deleteQuietly(opalRedAnimId)
        FFContext.deleteQuietly(opalBlackAnimId)
        opalBluAnimId = NO_COMP_ID
        opalGreenAnimId = NO_COMP_ID
        opalRedAnimId = NO_COMP_ID
        opalBlackAnimId = NO_COMP_ID
        loadedSingletons.clear()
    }
}
