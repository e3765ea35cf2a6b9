/*
 * Builds three shared tile entities (open space, solid wall, wall) on load, and every grid cell of
 * these unit types points at one of them rather than owning an entity of its own. load must run
 * before createUnit, which writes the stored instance ids into the play tile grid, and clearSystem
 * deletes the three entities again. flash swaps the sprite of the shared space entity, so all
 * space cells change together, and an update listener restores it on the second update afterwards.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.microdash.Batch
import com.talvolio.microdash.Components as C
import com.talvolio.microdash.GameState
import com.talvolio.microdash.graphics.sprites.GlobalTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayState

object SpaceSystem : MDUnitSystem {

    override val supportingTypes = arrayOf(
        MDUnitType.SPACE,
        MDUnitType.SPACE_DECO_SOLID_WALL,
        MDUnitType.SPACE_DECO_WALL
    )

    /**
     * Shared entity ids, NO_COMP_ID until load runs and again after clearSystem.
     */
    private var spaceId = NO_COMP_ID
    private var solidWallId = NO_COMP_ID
    private var wallId = NO_COMP_ID

    override fun load(playState: PlayState) {

        val globalTileSet: GlobalTileSet = FFContext[GlobalTileSet, C.GLOBAL_TILESET]

        spaceId = Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(C.PLAY_VIEW_CAMERA)
                ff_Position(0, 0)
                ff_Scale(8f, 8f)
            }
            ff_With(ETile) {
                ff_Sprite(globalTileSet.COLOR_1)
            }
            ff_With(EUnit) {
                type = MDUnitType.SPACE
                dispose = this@SpaceSystem::deleteUnit
            }
        }

        solidWallId = Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(C.PLAY_VIEW_CAMERA)
                ff_Position(0, 0)
            }
            ff_With(ETile) {
                ff_Sprite(PlaySystem.gameTileSet.SOLID_WALL)
            }
            ff_With(EUnit) {
                type = MDUnitType.SPACE_DECO_SOLID_WALL
                dispose = this@SpaceSystem::deleteUnit
            }
        }

        wallId = Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(C.PLAY_VIEW_CAMERA)
                ff_Position(0, 0)
            }
            ff_With(ETile) {
                ff_Sprite(PlaySystem.gameTileSet.WALL)
            }
            ff_With(EUnit) {
                type = MDUnitType.SPACE_DECO_WALL
                dispose = this@SpaceSystem::deleteUnit
            }
        }
    }

    /**
     * Kept in a field so the same function instance registered in flash is the one passed to
     * disposeListener in endFlash.
     */
    private val flashTimer: () -> Unit = this::endFlash
    /**
     * False means the reset is not yet armed; flash clears it and the first update sets it.
     */
    private var flash = false

    /**
     * Since every space cell references spaceId, this one sprite change recolors all of them at
     * once.
     */
    fun flash() {
        val globalTileSet: GlobalTileSet = FFContext[GlobalTileSet, C.GLOBAL_TILESET]
        FFContext[spaceId, ETile].ff_Sprite(globalTileSet.COLOR_22)
        FFContext.registerListener(FFApp.UpdateEvent, flashTimer)
        flash = false
    }

    private fun endFlash() {
        // the first update after flash() only arms the reset, the second restores the space color
        if (!flash) {
            flash = true
            return
        }
        val globalTileSet: GlobalTileSet = FFContext[GlobalTileSet, C.GLOBAL_TILESET]
        FFContext[spaceId, ETile].ff_Sprite(globalTileSet.COLOR_1)
        // Removing the listener stops endFlash from running on later updates.
        FFContext.disposeListener(FFApp.UpdateEvent, flashTimer)
    }

    override fun stop() {}

    override fun run() {}

    /**
     * Stores the instance id of one shared entity in cell (x, y); for example a SPACE_DECO_WALL at
     * (3, 5) gets spaceId's instance when the yellow batch is held and wallId's otherwise, while
     * SPACE and any other type always get spaceId.
     */
    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        val tileGrid: TileGrid = FFContext[TileGrid, C.PLAY_TILE_GRID]
        tileGrid[x, y] = when (unitType) {
            MDUnitType.SPACE_DECO_SOLID_WALL -> {
                if (GameState.hasBatch(Batch.YELLOW_BATCH))
                    spaceId
                else
                    solidWallId
            }
            MDUnitType.SPACE_DECO_WALL -> {
                if (GameState.hasBatch(Batch.YELLOW_BATCH))
                    spaceId
                else
                    wallId
            }
            else -> spaceId
        }.instanceId

    }

    /**
     * Each unit's dispose points here; the shared entities are only removed by clearSystem.
     */
    override fun deleteUnit(x: Int, y: Int) {
    }

    /**
     * Deletes all three shared entities and resets their ids, so the next load builds fresh ones.
     */
    override fun clearSystem() {
        spaceId.apply {
            FFContext.deleteQuietly(spaceId)
            spaceId = NO_COMP_ID
        }
        solidWallId.apply {
            FFContext.deleteQuietly(solidWallId)
            solidWallId = NO_COMP_ID
        }
        wallId.apply {
            FFContext.deleteQuietly(wallId)
            wallId = NO_COMP_ID
        }
    }
}
