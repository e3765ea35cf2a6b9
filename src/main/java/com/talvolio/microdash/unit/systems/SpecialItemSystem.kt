package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.control.SimpleController
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.Batch
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Init
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayInfo
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.TileSet

import java.util.BitSet

/**
 * Handles special map items. Static items (sand, walls, enemy, arrows) are each one shared entity,
 * and its instance id is written into every grid cell that holds that item. Fruit, treasure and
 * the big diamond get one entity per cell, with its own position.
 */
object SpecialItemSystem : MDUnitSystem {

    override val supportingTypes = arrayOf(
        MDUnitType.SPECIAL_ITEM_SAND,
        MDUnitType.SPECIAL_ITEM_WALL_LEFT,
        MDUnitType.SPECIAL_ITEM_WALL_RIGHT,
        MDUnitType.SPECIAL_ITEM_WALL_H,
        MDUnitType.SPECIAL_ITEM_WALL_NORTH,
        MDUnitType.SPECIAL_ITEM_WALL_SOUTH,
        MDUnitType.SPECIAL_ITEM_WALL_V,
        MDUnitType.SPECIAL_ITEM_FRUIT,
        MDUnitType.SPECIAL_ITEM_ENEMY,
        MDUnitType.SPECIAL_ITEM_TREASURE,
        MDUnitType.ARROW_EAST,
        MDUnitType.ARROW_WEST,
        MDUnitType.ARROW_NORTH,
        MDUnitType.ARROW_SOUTH,
        MDUnitType.SPECIAL_ITEM_BIG_DIAMOND
    )

    /**
     * Instance ids of every entity this system built, shared or per cell, so that clearSystem can
     * delete them all in one call.
     */
    private var entityIds = BitSet()

    private var sandId = NO_COMP_ID
    private var wallLID = NO_COMP_ID
    private var wallRID = NO_COMP_ID
    private var wallHID = NO_COMP_ID
    private var wallNID = NO_COMP_ID
    private var wallSID = NO_COMP_ID
    private var wallVID = NO_COMP_ID
    private var enemyId = NO_COMP_ID
    private var arrowEastId = NO_COMP_ID
    private var arrowWestId = NO_COMP_ID
    private var arrowNorthId = NO_COMP_ID
    private var arrowSouthId = NO_COMP_ID

    internal var arrowEastAnimId = NO_COMP_ID
    internal var arrowWestAnimId = NO_COMP_ID
    internal var arrowNorthAnimId = NO_COMP_ID
    internal var arrowSouthAnimId = NO_COMP_ID
    internal var bigDiamondAnimId = NO_COMP_ID

    /**
     * Called with the touched unit's entity id as self. Returns true only for treasure, fruit and
     * big diamond. Every other type is left in place and gives false.
     */
    internal fun pickupAction(self: Int, other: Int): Boolean {
        val unit: EUnit = FFContext[self, EUnit]
        return if (unit.type == MDUnitType.SPECIAL_ITEM_TREASURE) {
            // The treasure is removed from the grid before the info panel pauses play.
            deleteUnit(FFContext[self, ETile].ff_Position)
            PlaySystem.playFX(Init.Sounds.COLLECT_SPECIAL.soundInstId, 2)
            PlayInfo.yOffset = 0
            PlayInfo.load()
            PlaySystem.pausePlay(PlayInfo)
            PlayInfo.sprite = PlaySystem.gameTileSet.ITEM_TREASURE
            // This is exhaustive over TileSet, like batchIndex. A new tile set needs a text here
            // and a batch there.
            PlayInfo.info = when (PlaySystem.playState.currentZone.zone.tileSet) {
                TileSet.RED -> redInfoText
                TileSet.BLU -> bluInfoText
                TileSet.GREEN -> greenInfoText
                TileSet.ORANGE -> orangeInfoText
                TileSet.PURPLE -> purpleInfoText
                TileSet.YELLOW -> yellowInfoText
            }
            // batchIndex() is evaluated when the callback runs, so it uses the zone that is
            // current at that moment. Once the flag is set, createUnit places space instead of
            // this zone's treasure.
            PlayInfo.callback = SpecialItemPickupResume
            true
        } else if (unit.type == MDUnitType.SPECIAL_ITEM_FRUIT) {
            deleteUnit(FFContext[self, ETile].ff_Position)
            SimpleController.buildAndActivate(SpecialItemPickupSetup)
            true
        } else if (unit.type == MDUnitType.SPECIAL_ITEM_BIG_DIAMOND) {
            val generalTileSet: GeneralTileSet = FFContext[GeneralTileSet, Components.GENERAL_TILESET]
            deleteUnit(FFContext[self, ETile].ff_Position)
            PlaySystem.playFX(Init.Sounds.COLLECT_SPECIAL.soundInstId, 2)
            PlayInfo.yOffset = 0
            PlayInfo.load()
            PlaySystem.pausePlay(PlayInfo)
            // The animation built by load goes with the picked-up diamond; clearSystem deletes this one.
            FFContext.deleteQuietly(bigDiamondAnimId)
            bigDiamondAnimId = IntTimelineProperties.buildAndActivate(SpecialItemPickupAnim(generalTileSet))
            PlayInfo.spriteBuilder = PickupBuildAction(generalTileSet)
            PlayInfo.info = bigInfoText
            // Once finished is set, createUnit no longer places a big diamond.
            PlayInfo.callback = PickupFinishAction
            true
        } else {
            false
        }
    }

    /**
     * PlaySystem.gameTileSet must be set before this runs. The !! throws if the general tile set
     * is not registered. This must run before createUnit, which writes the ids built here into the
     * grid.
     */
    override fun load(playState: PlayState) {
        val playTileSet: GameTileSet = PlaySystem.gameTileSet
        val generalTileSet: GeneralTileSet = FFContext[GeneralTileSet, Components.GENERAL_TILESET]!!

        sandId = Entity.buildAndActivate(SpecialItemSystemLoad1(playTileSet))
        // Each shared entity is recorded once, however many grid cells later use its id.
        entityIds.set(sandId.instanceId)

        wallLID = Entity.buildAndActivate(SpecialItemSystemLoad2(playTileSet))
        entityIds.set(wallLID.instanceId)

        wallRID = Entity.buildAndActivate(SpecialItemSystemLoad3(playTileSet))
        entityIds.set(wallRID.instanceId)

        wallHID = Entity.buildAndActivate(SpecialItemSystemLoad4(playTileSet))
        entityIds.set(wallHID.instanceId)

        wallNID = Entity.buildAndActivate(SpecialItemSystemLoad5(playTileSet))
        entityIds.set(wallNID.instanceId)

        wallSID = Entity.buildAndActivate(SpecialItemSystemLoad6(playTileSet))
        entityIds.set(wallSID.instanceId)

        wallVID = Entity.buildAndActivate(SpecialItemWallVLoader(playTileSet))
        entityIds.set(wallVID.instanceId)

        enemyId = Entity.buildAndActivate(SpecialItemEnemyLoader(playTileSet))
        entityIds.set(enemyId.instanceId)

        arrowEastId = Entity.buildAndActivate(SpecialItemArrowLoader(playTileSet))
        entityIds.set(arrowEastId.instanceId)
        arrowWestId = Entity.buildAndActivate(SpecialItemSystemLoad10(playTileSet))
        entityIds.set(arrowWestId.instanceId)
        arrowNorthId = Entity.buildAndActivate(SpecialItemSystemLoad11(playTileSet))
        entityIds.set(arrowNorthId.instanceId)
        arrowSouthId = Entity.buildAndActivate(SpecialItemSystemLoad12(playTileSet))
        entityIds.set(arrowSouthId.instanceId)

        bigDiamondAnimId = IntTimelineProperties.buildAndActivate(SpecialItemSystemLoad13(generalTileSet))
    }

    override fun stop() { }

    override fun run() { }

    /**
     * Static types only write the shared id into cell (x, y). Per-cell types build a new entity
     * positioned at (x, y) and do not write the grid here. Types not listed fall through and do
     * nothing.
     */
    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        val grid: TileGrid = FFContext[TileGrid, Components.PLAY_TILE_GRID]!!

        when (unitType) {
            MDUnitType.SPECIAL_ITEM_SAND -> grid[x, y] = sandId.instanceId
            MDUnitType.SPECIAL_ITEM_WALL_LEFT -> grid[x, y] = wallLID.instanceId
            MDUnitType.SPECIAL_ITEM_WALL_RIGHT -> grid[x, y] = wallRID.instanceId
            MDUnitType.SPECIAL_ITEM_WALL_H -> grid[x, y] = wallHID.instanceId
            MDUnitType.SPECIAL_ITEM_WALL_NORTH -> grid[x, y] = wallNID.instanceId
            MDUnitType.SPECIAL_ITEM_WALL_SOUTH -> grid[x, y] = wallSID.instanceId
            MDUnitType.SPECIAL_ITEM_WALL_V -> grid[x, y] = wallVID.instanceId
            MDUnitType.SPECIAL_ITEM_ENEMY -> grid[x, y] = enemyId.instanceId
            MDUnitType.SPECIAL_ITEM_FRUIT -> {
                val fruitId = Entity.buildAndActivate(SpecialItemSystemCreateUnit1(x, y))
                entityIds.set(fruitId.instanceId)
            }
            MDUnitType.SPECIAL_ITEM_TREASURE -> {
                // A treasure already collected in this zone's batch is replaced by space, so
                // reloading the zone does not bring it back.
                if (GameState.currentGame.batches[batchIndex()]) {
                    SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
                    return
                }
                val id = Entity.buildAndActivate(SpecialItemSystemCreateUnit2(x, y))
                entityIds.set(id.instanceId)
            }
            MDUnitType.ARROW_EAST -> grid[x, y] = arrowEastId.instanceId
            MDUnitType.ARROW_WEST -> grid[x, y] = arrowWestId.instanceId
            MDUnitType.ARROW_NORTH -> grid[x, y] = arrowNorthId.instanceId
            MDUnitType.ARROW_SOUTH -> grid[x, y] = arrowSouthId.instanceId
            MDUnitType.SPECIAL_ITEM_BIG_DIAMOND -> {
                // In the same way, the big diamond is not placed again once the game is finished.
                if (GameState.currentGame.finished) {
                    SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
                    return
                }
                val generalTileSet: GeneralTileSet = FFContext[GeneralTileSet, Components.GENERAL_TILESET]!!
                val diamondId = Entity.buildAndActivate(SpecialItemSystemCreateUnit3(generalTileSet, x, y))
                entityIds.set(diamondId.instanceId)
            }
            else -> { }
        }
    }

    /**
     * The cell must hold an entity with an EUnit, or the !! throws. Every branch leaves space in
     * the cell.
     */
    override fun deleteUnit(x: Int, y: Int) {
        val grid: TileGrid = FFContext[TileGrid, Components.PLAY_TILE_GRID]!!
        val entityId = grid[x, y]
        val eUnit: EUnit = FFContext[entityId, EUnit]!!
        val type = eUnit.type

        // shared grid tiles are only overwritten, single item entities are deleted as well
        when (type) {
            MDUnitType.SPECIAL_ITEM_SAND,
            MDUnitType.SPECIAL_ITEM_WALL_LEFT,
            MDUnitType.SPECIAL_ITEM_WALL_RIGHT,
            MDUnitType.SPECIAL_ITEM_WALL_H,
            MDUnitType.SPECIAL_ITEM_WALL_NORTH,
            MDUnitType.SPECIAL_ITEM_WALL_SOUTH,
            MDUnitType.SPECIAL_ITEM_WALL_V,
            MDUnitType.ARROW_EAST,
            MDUnitType.ARROW_WEST,
            MDUnitType.ARROW_NORTH,
            MDUnitType.ARROW_SOUTH,
            MDUnitType.SPECIAL_ITEM_ENEMY -> SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
            else -> {
                // The bit is cleared before deleting, so clearSystem will not delete this id a
                // second time.
                entityIds.clear(entityId)
                FFContext.delete(Entity, entityId)
                SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
            }
        }
    }

    /**
     * deleteAllQuietly reads entityIds before it is emptied. The ids go back to NO_COMP_ID, so no
     * deleted entity is referenced after clearing.
     */
    override fun clearSystem() {
        FFContext.deleteAllQuietly(Entity, entityIds)
        entityIds.clear()

        sandId = NO_COMP_ID
        wallLID = NO_COMP_ID
        wallRID = NO_COMP_ID
        wallHID = NO_COMP_ID
        wallNID = NO_COMP_ID
        wallSID = NO_COMP_ID
        wallVID = NO_COMP_ID
        enemyId = NO_COMP_ID
        FFContext.deleteQuietly(arrowEastAnimId)
        FFContext.deleteQuietly(arrowWestAnimId)
        FFContext.deleteQuietly(arrowNorthAnimId)
        FFContext.deleteQuietly(arrowSouthAnimId)
        FFContext.deleteQuietly(bigDiamondAnimId)
        arrowEastId = NO_COMP_ID
        arrowWestId = NO_COMP_ID
        arrowNorthId = NO_COMP_ID
        arrowSouthId = NO_COMP_ID
        bigDiamondAnimId = NO_COMP_ID
    }

    /**
     * Maps the current zone's tile set to its Batch ordinal, which is the index into
     * GameState.currentGame.batches. For example, a RED zone uses Batch.RED_BATCH.ordinal.
     */
    internal fun batchIndex(): Int {
        return when(PlaySystem.playState.currentZone.zone.tileSet) {
            TileSet.RED -> Batch.RED_BATCH.ordinal
            TileSet.BLU -> Batch.BLU_BATCH.ordinal
            TileSet.GREEN -> Batch.GREEN_BATCH.ordinal
            TileSet.ORANGE -> Batch.ORANGE_BATCH.ordinal
            TileSet.PURPLE -> Batch.PURPLE_BATCH.ordinal
            TileSet.YELLOW -> Batch.YELLOW_BATCH.ordinal
        }
    }

    /**
     * Shown in the info panel when a treasure is picked up. "\n" breaks lines, and "\n\n" leaves a
     * blank line below the title.
     */
    private const val redInfoText =
        "YOU HAVE FOUND\n" +
        "THE RED-FIRE STONE\n\n" +
        "THIS STONE OF POWER\n" +
        "LET YOU PUSH A ROCK\n" +
        "ON EVERY STEP!"
    private const val purpleInfoText =
        "YOU HAVE FOUND\n" +
        "THE PEARL OF ICE\n\n" +
        "THIS PEARL PROTECTS\n" +
        "YOU FROM LAVA \n" +
        "AND ITS HEAT!"
    private const val orangeInfoText =
        "YOU HAVE FOUND\n" +
        "THE WOODEN RING\n\n" +
        "THIS RING PROTECTS YOU\n" +
        "FROM SLIME THAT IS\n" +
        "GROWING TROUGH TUNNELS!"
    private const val bluInfoText =
        "YOU HAVE FOUND\n" +
        "THE BLUE STONE\n\n" +
        "THIS STONE OF BRAVERY\n" +
        "PROTECTS YOU FROM\n" +
        "THE FEAR OF GHOSTS!"
    private const val greenInfoText =
        "YOU HAVE FOUND\n" +
        "THE GREEN SWORD\n\n" +
        "THIS SWORD OF POWER\n" +
        "LETS YOU FIGHT TROUGH\n" +
        "AMOEBA COLONIES!"
    private const val yellowInfoText =
        "YOU HAVE FOUND\n" +
        "THE TREASURE CHEST\n\n" +
        "THIS WILL SHOW YOU\n" +
        "ALL HIDDEN TUNNELS\n" +
        "LEAD TO CONCEALED ROOMS!"

    private const val bigInfoText =
        "YOU HAVE FOUND\n" +
        "THE LOST DIAMOND\n\n" +
        "NOW YOU ARE VERY RICH\n" +
        "WHAT WILL YOU DO?\n" +
        "CHOOSE WISELY!"

}
