/*
 * Places, removes and collects the special items of the play tile grid: sand, six wall kinds, an
 * enemy tile, four arrows, fruit, treasure and a big diamond. load builds one shared entity for
 * each static type, plus looping sprite animations for the arrows and the diamond; createUnit then
 * writes that shared entity's instance id into every grid cell of the type, while fruit, treasure
 * and big diamond get one new entity per cell. The instance id of each entity built is kept in the
 * entityIds bit set; deleteUnit updates it for per-cell items and clearSystem uses it to delete
 * them all at once. Collecting fruit, treasure or a diamond goes through pickupAction, which
 * removes the item, leaves SPACE in its cell and, for treasure and diamond, pauses play to show
 * PlayInfo. The small loader, transform and unit classes below are the builder callbacks handed to
 * Entity.buildAndActivate and ff_With.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.control.SimpleController
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.physics.animation.entity.EAnimation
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
 * State lives between load and clearSystem; createUnit and the diamond builder rely on load having
 * already run for the current play state.
 */
object SpecialItemSystem : MDUnitSystem {

    /**
     * The unit types routed to this system; createUnit has a branch for each of them, and any
     * other type falls to its empty else branch.
     */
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
     * Used as a set of instance ids for every entity that load and createUnit built; deleteUnit
     * clears the bit of a removed per-cell item so that clearSystem does not delete that id a
     * second time.
     */
    private var entityIds = BitSet()

    /**
     * Ids of the shared tile entities built in load; they are NO_COMP_ID before load and again
     * after clearSystem, and createUnit copies their instanceId into grid cells.
     */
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

    /**
     * Animation ids: the four arrow ids are written by the arrow loaders while load builds them,
     * and the diamond id by load and pickupAction; all five are deleted in clearSystem.
     */
    internal var arrowEastAnimId = NO_COMP_ID
    internal var arrowWestAnimId = NO_COMP_ID
    internal var arrowNorthAnimId = NO_COMP_ID
    internal var arrowSouthAnimId = NO_COMP_ID
    internal var bigDiamondAnimId = NO_COMP_ID

    /**
     * Collect callback for fruit, treasure and big diamond units, where self is the item's own
     * entity id. Returns true when self is one of those three types and has been consumed, false
     * for any other unit, which is left as it was.
     */
    internal fun pickupAction(self: Int, other: Int): Boolean {
        val unit: EUnit = FFContext[self, EUnit]
        return if (unit.type == MDUnitType.SPECIAL_ITEM_TREASURE) {
            // The item is removed while its EUnit is still in the cell, so deleteUnit takes its
            // else branch: it clears the bit, deletes the entity and writes SPACE.
            deleteUnit(FFContext[self, ETile].ff_Position)
            PlaySystem.playFX(Init.Sounds.COLLECT_SPECIAL.soundInstId, 2)
            // yOffset is reset and PlayInfo loaded before pausePlay receives it; the sprite, text
            // and callback are filled in after the pause.
            PlayInfo.yOffset = 0
            PlayInfo.load()
            PlaySystem.pausePlay(PlayInfo)
            PlayInfo.sprite = PlaySystem.gameTileSet.ITEM_TREASURE
            // The text follows the zone's tile set; for example, a zone on TileSet.GREEN shows
            // greenInfoText. This when has no else, so a new TileSet value needs a branch here and
            // in batchIndex before the code compiles.
            PlayInfo.info = when (PlaySystem.playState.currentZone.zone.tileSet) {
                TileSet.RED -> redInfoText
                TileSet.BLU -> bluInfoText
                TileSet.GREEN -> greenInfoText
                TileSet.ORANGE -> orangeInfoText
                TileSet.PURPLE -> purpleInfoText
                TileSet.YELLOW -> yellowInfoText
            }
            PlayInfo.callback = SpecialItemPickupResume
            true
        } else if (unit.type == MDUnitType.SPECIAL_ITEM_FRUIT) {
            // Fruit is removed the same way but does not pause play or use PlayInfo; what follows
            // is handed to a controller built from SpecialItemPickupSetup.
            deleteUnit(FFContext[self, ETile].ff_Position)
            SimpleController.buildAndActivate(SpecialItemPickupSetup)
            true
        } else if (unit.type == MDUnitType.SPECIAL_ITEM_BIG_DIAMOND) {
            // Read before deleteUnit and passed to both the new pickup animation and the sprite
            // builder for PlayInfo.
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
            PlayInfo.callback = PickupFinishAction
            true
        } else {
            false
        }
    }

    /**
     * Builds each shared tile entity once and records its instance id. Must run before createUnit,
     * and the diamond timeline must exist before any SPECIAL_ITEM_BIG_DIAMOND cell is created,
     * because SpecialItemBigDiamondBuilder attaches bigDiamondAnimId.
     */
    override fun load(playState: PlayState) {
        val playTileSet: GameTileSet = PlaySystem.gameTileSet
        // The !! throws when no GENERAL_TILESET component is registered; PlaySystem.gameTileSet
        // has already been read by then, but no entity has been built yet.
        val generalTileSet: GeneralTileSet = FFContext[GeneralTileSet, Components.GENERAL_TILESET]!!

        sandId = Entity.buildAndActivate(SpecialItemSandLoader(playTileSet))
        entityIds.set(sandId.instanceId)

        wallLID = Entity.buildAndActivate(SpecialItemWallLeftLoader(playTileSet))
        entityIds.set(wallLID.instanceId)

        wallRID = Entity.buildAndActivate(SpecialItemWallRightLoader(playTileSet))
        entityIds.set(wallRID.instanceId)

        wallHID = Entity.buildAndActivate(SpecialItemWallHLoader(playTileSet))
        entityIds.set(wallHID.instanceId)

        wallNID = Entity.buildAndActivate(SpecialItemWallNorthLoader(playTileSet))
        entityIds.set(wallNID.instanceId)

        wallSID = Entity.buildAndActivate(SpecialItemWallSouthLoader(playTileSet))
        entityIds.set(wallSID.instanceId)

        wallVID = Entity.buildAndActivate(SpecialItemWallVLoader(playTileSet))
        entityIds.set(wallVID.instanceId)

        enemyId = Entity.buildAndActivate(SpecialItemEnemyLoader(playTileSet))
        entityIds.set(enemyId.instanceId)

        // Building each arrow also stores its animation id into the matching arrow...AnimId field,
        // as a side effect of the loader.
        arrowEastId = Entity.buildAndActivate(SpecialItemArrowEastLoader(playTileSet))
        entityIds.set(arrowEastId.instanceId)
        arrowWestId = Entity.buildAndActivate(SpecialItemArrowWestLoader(playTileSet))
        entityIds.set(arrowWestId.instanceId)
        arrowNorthId = Entity.buildAndActivate(SpecialItemArrowNorthLoader(playTileSet))
        entityIds.set(arrowNorthId.instanceId)
        arrowSouthId = Entity.buildAndActivate(SpecialItemArrowSouthLoader(playTileSet))
        entityIds.set(arrowSouthId.instanceId)

        // Built once here; every diamond entity created later attaches this one timeline instead
        // of getting its own.
        bigDiamondAnimId = IntTimelineProperties.buildAndActivate(SpecialItemBigDiamondAnimation(generalTileSet))
    }

    /**
     * Both stop and run are empty: all the work of this system happens in load, createUnit,
     * deleteUnit, pickupAction and clearSystem.
     */
    override fun stop() { }

    override fun run() { }

    /**
     * Puts a unit of unitType at cell (x, y). Shared types only store their shared entity's
     * instanceId in the cell, so many cells point to one entity; fruit, treasure and diamond build
     * a new entity per call, placed through its ETile position.
     */
    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        // The !! throws when the play tile grid component is not registered.
        val grid: TileGrid = FFContext[TileGrid, Components.PLAY_TILE_GRID]!!

        when (unitType) {
            // These writes rely on load having run for the current play state; after clearSystem
            // the ids are back to NO_COMP_ID.
            MDUnitType.SPECIAL_ITEM_SAND -> grid[x, y] = sandId.instanceId
            MDUnitType.SPECIAL_ITEM_WALL_LEFT -> grid[x, y] = wallLID.instanceId
            MDUnitType.SPECIAL_ITEM_WALL_RIGHT -> grid[x, y] = wallRID.instanceId
            MDUnitType.SPECIAL_ITEM_WALL_H -> grid[x, y] = wallHID.instanceId
            MDUnitType.SPECIAL_ITEM_WALL_NORTH -> grid[x, y] = wallNID.instanceId
            MDUnitType.SPECIAL_ITEM_WALL_SOUTH -> grid[x, y] = wallSID.instanceId
            MDUnitType.SPECIAL_ITEM_WALL_V -> grid[x, y] = wallVID.instanceId
            MDUnitType.SPECIAL_ITEM_ENEMY -> grid[x, y] = enemyId.instanceId
            MDUnitType.SPECIAL_ITEM_FRUIT -> {
                val fruitId = Entity.buildAndActivate(SpecialItemFruitBuilder(x, y))
                entityIds.set(fruitId.instanceId)
            }
            MDUnitType.SPECIAL_ITEM_TREASURE -> {
                // A treasure whose batch flag is already set in the current game is not built, and
                // the cell gets SPACE instead. Example: in a TileSet.RED zone, batchIndex gives
                // Batch.RED_BATCH.ordinal, and if batches at that index is true, SPACE is written.
                if (GameState.currentGame.batches[batchIndex()]) {
                    SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
                    // Returning here skips both the entity build and its entityIds entry.
                    return
                }
                val id = Entity.buildAndActivate(SpecialItemTreasureBuilder(x, y))
                entityIds.set(id.instanceId)
            }
            MDUnitType.ARROW_EAST -> grid[x, y] = arrowEastId.instanceId
            MDUnitType.ARROW_WEST -> grid[x, y] = arrowWestId.instanceId
            MDUnitType.ARROW_NORTH -> grid[x, y] = arrowNorthId.instanceId
            MDUnitType.ARROW_SOUTH -> grid[x, y] = arrowSouthId.instanceId
            MDUnitType.SPECIAL_ITEM_BIG_DIAMOND -> {
                // Once the current game is finished, the diamond cell becomes SPACE in the same
                // way and no entity is built.
                if (GameState.currentGame.finished) {
                    SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
                    return
                }
                val generalTileSet: GeneralTileSet = FFContext[GeneralTileSet, Components.GENERAL_TILESET]!!
                val diamondId = Entity.buildAndActivate(SpecialItemBigDiamondBuilder(generalTileSet, x, y))
                entityIds.set(diamondId.instanceId)
            }
            else -> { }
        }
    }

    /**
     * Removes the special unit in cell (x, y) and leaves SPACE there. Precondition: the cell holds
     * an entity with an EUnit, or the !! throws. Every dispose callback set in this file leads
     * here, either directly or through SpecialItemBigDiamondDispose.
     */
    override fun deleteUnit(x: Int, y: Int) {
        val grid: TileGrid = FFContext[TileGrid, Components.PLAY_TILE_GRID]!!
        val entityId = grid[x, y]
        val eUnit: EUnit = FFContext[entityId, EUnit]!!
        val type = eUnit.type

        // shared grid tiles are only overwritten, single item entities are deleted as well
        when (type) {
            // A shared id can sit in many cells at the same time, so deleting its entity would
            // take it away from every other cell too; only this cell is overwritten.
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
                // Covers fruit, treasure and diamond, and any other type that reaches this method;
                // their bit is cleared before the entity is deleted, so entityIds never holds an
                // id that was deleted here.
                entityIds.clear(entityId)
                FFContext.delete(Entity, entityId)
                SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
            }
        }
    }

    /**
     * Deletes every entity still recorded in entityIds (the shared tiles and any per-cell items
     * not yet removed), then deletes the arrow and diamond animations and resets the shared ids,
     * so the next load starts from NO_COMP_ID.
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
     * Maps the current zone's tile set to its Batch ordinal, used as the index into
     * GameState.currentGame.batches; for example, TileSet.PURPLE gives Batch.PURPLE_BATCH.ordinal.
     * This when is an expression with no else, so it must cover every TileSet value.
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
     * Treasure texts, one per TileSet and chosen in pickupAction; each is split into lines by
     * newlines, with an empty line after the item's name.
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

    /**
     * Text for the big diamond pickup, used in every zone whatever its tile set.
     */
    private const val bigInfoText =
        "YOU HAVE FOUND\n" +
        "THE LOST DIAMOND\n\n" +
        "NOW YOU ARE VERY RICH\n" +
        "WHAT WILL YOU DO?\n" +
        "CHOOSE WISELY!"

}

// Builds the sand item entity
internal class SpecialItemSandLoader (
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {
    /**
     * Sets up the one shared sand entity: origin position in the play camera, the ITEM_SAND
     * sprite, and a SPECIAL_ITEM_SAND unit disposed through deleteUnit; the cells where it shows
     * come from createUnit writing its id.
     */
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_CAMERA)
            ff_Position(0, 0)
        }
        entity.ff_With(ETile) { ff_Sprite(playTileSet.ITEM_SAND) }
        entity.ff_With(EUnit) {
            type = MDUnitType.SPECIAL_ITEM_SAND
            dispose = SpecialItemSystem::deleteUnit
        }
    }
}

/**
 * Builds the shared left wall entity from two stateless objects, one for the transform and one for
 * the unit, plus the ITEM_WALL_LEFT sprite taken from the tile set given at construction.
 */
internal class SpecialItemWallLeftLoader(
    val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemWallLeftTransform)
        entity.ff_With(ETile) { ff_Sprite(playTileSet.ITEM_WALL_LEFT) }
        entity.ff_With(EUnit, SpecialItemWallLeftUnit)
    }
}

/**
 * Stateless, so this single object serves every build; like all shared tiles, the entity sits at
 * the origin of PLAY_VIEW_CAMERA.
 */
internal object SpecialItemWallLeftTransform : (ETransform) -> Unit {
    override fun invoke(transform: ETransform) {
        transform.ff_View(Components.PLAY_VIEW_CAMERA)
        transform.ff_Position(0, 0)
    }
}

/**
 * The SPECIAL_ITEM_WALL_LEFT type puts this unit in deleteUnit's shared list, so removing one cell
 * only writes SPACE and keeps the entity.
 */
internal object SpecialItemWallLeftUnit : (EUnit) -> Unit {
    override fun invoke(unit: EUnit) {
        unit.type = MDUnitType.SPECIAL_ITEM_WALL_LEFT
        unit.dispose = SpecialItemSystem::deleteUnit
    }
}

/**
 * Builds a SPECIAL_ITEM_WALL_RIGHT entity. It gets the shared right wall transform, the ITEM_WALL_RIGHT
 * sprite from playTileSet, and the right wall unit setup.
 */
internal class SpecialItemWallRightLoader(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemWallRightTransform)
        entity.ff_With(ETile){ ff_Sprite(playTileSet.ITEM_WALL_RIGHT) }
        entity.ff_With(EUnit, SpecialItemWallRightUnit)
    }
}

internal object SpecialItemWallRightTransform : (ETransform) -> Unit {
    override fun invoke(transform: ETransform) {
        transform.ff_View(Components.PLAY_VIEW_CAMERA)
        transform.ff_Position(0, 0)
    }
}

/**
 * SPECIAL_ITEM_WALL_RIGHT is also in deleteUnit's shared list, so disposing a cell never deletes
 * this shared entity.
 */
internal object SpecialItemWallRightUnit : (EUnit) -> Unit {
    override fun invoke(unit: EUnit) {
        unit.type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_RIGHT
        unit.dispose = SpecialItemSystem::deleteUnit
    }
}

/**
 * Passes (x, y) unchanged to the deleteUnit of the system given at construction.
 */
internal class SpecialItemWallRightDispose(
    private val system: SpecialItemSystem
) : (Int, Int) -> Unit {
    override fun invoke(x: Int, y: Int) {
        system.deleteUnit(x, y)
    }
}

/**
 * Builds a SPECIAL_ITEM_WALL_H entity. It gets the horizontal wall transform, the ITEM_WALL_H sprite from
 * playTileSet, and the horizontal wall unit setup.
 */
internal class SpecialItemWallHLoader(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemWallHTransform)
        entity.ff_With(ETile){ ff_Sprite(playTileSet.ITEM_WALL_H) }
        entity.ff_With(EUnit, SpecialItemWallHUnit)
    }
}

/**
 * Every horizontal wall entity is put at 0, 0 in PLAY_VIEW_CAMERA. Nothing in this code moves it.
 */
internal object SpecialItemWallHTransform : (ETransform) -> Unit {
    override fun invoke(transform: ETransform) {
        with(transform) {
            ff_View(Components.PLAY_VIEW_CAMERA)
            ff_Position(0, 0)
        }
    }
}

// NOTE: SPECIAL WALLS ################################################################
internal object SpecialItemWallHUnit : (EUnit) -> Unit {
    override fun invoke(unit: EUnit) {
        unit.type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_H
        unit.dispose = SpecialItemSystem::deleteUnit
    }
}

/**
 * Builds a SPECIAL_ITEM_WALL_NORTH entity. It gets the north wall transform, the ITEM_WALL_NORTH sprite
 * from playTileSet, and the north wall unit setup.
 */
internal class SpecialItemWallNorthLoader(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemWallNorthTransform)
        entity.ff_With(ETile){ ff_Sprite(playTileSet.ITEM_WALL_NORTH) }
        entity.ff_With(EUnit, SpecialItemWallNorthUnit)
    }
}

/**
 * Every north wall entity is put at 0, 0 in PLAY_VIEW_CAMERA. Nothing in this code moves it.
 */
internal object SpecialItemWallNorthTransform : (ETransform) -> Unit {
    override fun invoke(transform: ETransform) {
        with(transform) {
            ff_View(Components.PLAY_VIEW_CAMERA)
            ff_Position(0, 0)
        }
    }
}

/**
 * The north wall type is matched in deleteUnit's shared branch as well, so only the cell is
 * overwritten.
 */
internal object SpecialItemWallNorthUnit : (EUnit) -> Unit {
    override fun invoke(unit: EUnit) {
        unit.type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_NORTH
        unit.dispose = SpecialItemSystem::deleteUnit
    }
}

/**
 * Builds a SPECIAL_ITEM_WALL_SOUTH entity. It gets the south wall transform, the ITEM_WALL_SOUTH sprite
 * from playTileSet, and the south wall unit setup.
 */
internal class SpecialItemWallSouthLoader(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemWallSouthTransform)
        entity.ff_With(ETile){ ff_Sprite(playTileSet.ITEM_WALL_SOUTH) }
        entity.ff_With(EUnit, SpecialItemWallSouthUnit)
    }
}

/**
 * Every south wall entity is put at 0, 0 in PLAY_VIEW_CAMERA. Nothing in this code moves it.
 */
internal object SpecialItemWallSouthTransform : (ETransform) -> Unit {
    override fun invoke(transform: ETransform) {
        with(transform) {
            ff_View(Components.PLAY_VIEW_CAMERA)
            ff_Position(0, 0)
        }
    }
}

/**
 * Same as the other wall units: the type selects the shared branch of deleteUnit.
 */
internal object SpecialItemWallSouthUnit : (EUnit) -> Unit {
    override fun invoke(unit: EUnit) {
        unit.type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_SOUTH
        unit.dispose = SpecialItemSystem::deleteUnit
    }
}

internal class SpecialItemWallVLoader(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {

    /**
     * The ITEM_WALL_V sprite is set inline; the transform and unit setup come from the stateless
     * objects below.
     */
    override operator fun invoke(it: Entity) {

        it.ff_With(ETransform, SpecialItemWallVTransform)

        it.ff_With(ETile) {
            ff_Sprite(playTileSet.ITEM_WALL_V)
        }

        it.ff_With(EUnit, SpecialItemWallVUnit)
    }
}

/**
 * Every vertical wall transform is put at 0, 0 in PLAY_VIEW_CAMERA. Nothing in this code moves it.
 */
internal object SpecialItemWallVTransform : (ETransform) -> Unit {
    override fun invoke(transform: ETransform) {
        with(transform) {
            ff_View(Components.PLAY_VIEW_CAMERA)
            ff_Position(0, 0)
        }
    }
}

internal object SpecialItemWallVUnit : (EUnit) -> Unit {

    override operator fun invoke(it: EUnit) {
        it.type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_V
        it.dispose = SpecialItemSystem::deleteUnit
    }
}

/**
 * This is the same deleteUnit handler, typed as (Int, Int) -> Unit, that the right, horizontal, north and south wall units
 * assign to dispose.
 */
internal val SpecialItemWallVDispose: (Int, Int) -> Unit = SpecialItemSystem::deleteUnit

internal class SpecialItemEnemyLoader(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {

    /**
     * The enemy tile is one shared entity like the walls; SPECIAL_ITEM_ENEMY is in deleteUnit's
     * shared list, so removing a cell never deletes this entity.
     */
    override operator fun invoke(it: Entity) {

        it.ff_With(ETransform, SpecialItemEnemyTransform)

        it.ff_With(ETile) {
            ff_Sprite(playTileSet.ITEM_ENEMY)
        }

        it.ff_With(EUnit, SpecialItemEnemyUnit)
    }
}

internal object SpecialItemEnemyTransform : (ETransform) -> Unit {

    override operator fun invoke(it: ETransform) {
        it.ff_View(Components.PLAY_VIEW_CAMERA)
        it.ff_Position(0, 0)
    }
}

internal object SpecialItemEnemyUnit : (EUnit) -> Unit {

    override operator fun invoke(it: EUnit) {
        it.type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_ENEMY
        it.dispose = SpecialItemSystem::deleteUnit
    }
}

internal class SpecialItemArrowEastLoader(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {

    /**
     * Starts on ARROW_RIGHT_1 and attaches an active, looping timeline on ARROW_EAST that writes
     * the tile's sprite reference. Because every east arrow cell holds this one entity's id, they
     * all show the same frame.
     */
    override operator fun invoke(it: Entity) {

        it.ff_With(ETransform, SpecialItemArrowEastTransform)

        it.ff_With(ETile) {
            ff_Sprite(playTileSet.ARROW_RIGHT_1)
        }

        it.ff_With(EUnit, SpecialItemArrowEastUnit)

        it.ff_With(EAnimation) {
            // The id is stored in SpecialItemSystem so that clearSystem can delete the animation;
            // running this loader again overwrites the stored id.
            val arrowEastId = ff_WithActiveAnimation(IntTimelineProperties) {
                ff_Name = "ARROW_EAST"
                ff_Timeline = playTileSet.ARROW_EAST
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }

            SpecialItemSystem.arrowEastAnimId = arrowEastId
        }
    }
}

internal object SpecialItemArrowEastTransform : (ETransform) -> Unit {

    override operator fun invoke(it: ETransform) {
        it.ff_View(Components.PLAY_VIEW_CAMERA)
        it.ff_Position(0, 0)
    }
}

internal object SpecialItemArrowEastUnit : (EUnit) -> Unit {

    override operator fun invoke(it: EUnit) {
        it.type = MDUnitSystem.Companion.MDUnitType.ARROW_EAST
        it.dispose = SpecialItemSystem::deleteUnit
    }
}

// Builds the animated west arrow entity and stores its animation id
internal class SpecialItemArrowWestLoader (
        private val playTileSet: GameTileSet
) : (Entity) -> Unit {
    /**
     * Does everything inline instead of through shared objects; the result matches the east
     * loader, with ARROW_LEFT_1 and the ARROW_WEST timeline.
     */
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_CAMERA)
            ff_Position(0, 0)
        }
        entity.ff_With(ETile) { ff_Sprite(playTileSet.ARROW_LEFT_1) }
        entity.ff_With(EUnit) {
            type = MDUnitType.ARROW_WEST
            dispose = SpecialItemSystem::deleteUnit
        }
        entity.ff_With(EAnimation) {
            SpecialItemSystem.arrowWestAnimId = ff_WithActiveAnimation(IntTimelineProperties) {
                ff_Name = "ARROW_WEST"
                ff_Timeline = playTileSet.ARROW_WEST
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
        }
    }
}

internal class SpecialItemArrowNorthLoader(
    val playTileSet: GameTileSet
) : (Entity) -> Unit {
    /**
     * Same steps as the south loader, with the ARROW_NORTH_1 start sprite and the ARROW_NORTH
     * timeline; the transform and unit objects delegate to lambdas.
     */
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemArrowNorthTransform)
        entity.ff_With(ETile) { ff_Sprite(playTileSet.ARROW_NORTH_1) }
        entity.ff_With(EUnit, SpecialItemArrowNorthUnit)
        entity.ff_With(EAnimation) {
            SpecialItemSystem.arrowNorthAnimId = ff_WithActiveAnimation(IntTimelineProperties) {
                ff_Name = "ARROW_NORTH"
                ff_Timeline = playTileSet.ARROW_NORTH
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
        }
    }
}

// Places the transform in the play view at the origin
internal object SpecialItemArrowNorthTransform
    : ((ETransform) -> Unit) by { t ->
        t.ff_View(Components.PLAY_VIEW_CAMERA)
        // Implemented by delegating the function type to a lambda; calling the object runs this
        // body, which has the same effect as the transform objects that override invoke.
        t.ff_Position(0, 0)
    }

// Configures the north arrow unit
internal object SpecialItemArrowNorthUnit
    : ((EUnit) -> Unit) by { u ->
        u.type = MDUnitType.ARROW_NORTH
        // The lambda sets the type and dispose exactly as the unit objects that override invoke
        // do.
        u.dispose = SpecialItemSystem::deleteUnit
    }

internal class SpecialItemArrowSouthLoader(
    val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemArrowSouthTransform)
        entity.ff_With(ETile) { ff_Sprite(playTileSet.ARROW_SOUTH_1) }
        entity.ff_With(EUnit, SpecialItemArrowSouthUnit)
        entity.ff_With(EAnimation) {
            SpecialItemSystem.arrowSouthAnimId = ff_WithActiveAnimation(IntTimelineProperties) {
                ff_Name = "ARROW_SOUTH"
                ff_Timeline = playTileSet.ARROW_SOUTH
                ff_PropertyRef =  ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
        }
    }
}

internal object SpecialItemArrowSouthTransform : (ETransform) -> Unit {
    override fun invoke(transform: ETransform) {
        transform.ff_View(Components.PLAY_VIEW_CAMERA)
        transform.ff_Position(0, 0)
    }
}

internal object SpecialItemArrowSouthUnit : (EUnit) -> Unit {
    override fun invoke(unit: EUnit) {
        unit.type = MDUnitType.ARROW_SOUTH
        unit.dispose = SpecialItemSystem::deleteUnit
    }
}

/**
 * Configures the looping BIG_DIAMOND_ANIM timeline on the sprite reference property; load builds
 * one timeline with it, and every diamond entity attaches that same one.
 */
internal class SpecialItemBigDiamondAnimation(
    val generalTileSet: GeneralTileSet
) : (IntTimelineProperties) -> Unit {
    override fun invoke(timeline: IntTimelineProperties) {
        timeline.ff_Timeline = generalTileSet.BIG_DIAMOND_ANIM
        timeline.ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
        timeline.ff_Looping = true
    }
}

/**
 * Builds a fruit entity for one cell; unlike the shared tiles, the position (x, y) goes on ETile,
 * and the transform only sets the view.
 */
internal class SpecialItemFruitBuilder(
    private val x : Int,
    private val y : Int) : (Entity) -> Unit {

    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_CAMERA)
        }
        entity.ff_With(ETile) {
            // The sprite is taken from PlaySystem.gameTileSet when the entity is built, the same
            // tile set that load read.
            ff_Sprite(PlaySystem.gameTileSet.ITEM_FRUIT)
            ff_Position(x, y)
        }
        entity.ff_With(EUnit) {
            type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_FRUIT
            // pickupAction returns true for SPECIAL_ITEM_FRUIT, so collecting this unit removes it
            // and starts the fruit controller.
            collect = SpecialItemSystem::pickupAction
            dispose = SpecialItemSystem::deleteUnit
        }
    }
}

/**
 * Only built after createUnit has found the zone's batch flag unset; it has the same layout as the
 * fruit builder, with the treasure sprite and type.
 */
internal class SpecialItemTreasureBuilder(
    private val x : Int,
    private val y : Int) : (Entity) -> Unit {

    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_CAMERA)
        }
        entity.ff_With(ETile) {
            ff_Sprite(PlaySystem.gameTileSet.ITEM_TREASURE)
            ff_Position(x, y)
        }
        entity.ff_With(EUnit) {
            type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_TREASURE
            collect = SpecialItemSystem::pickupAction
            dispose = SpecialItemSystem::deleteUnit
        }
    }
}

// Builds a big diamond item entity at the given tile position
internal class SpecialItemBigDiamondBuilder (
        private val generalTileSet: GeneralTileSet,
        private val x : Int,
        private val y : Int
    ) : (Entity) -> Unit {
    /**
     * Starts on BIG_DIAMOND_1 and joins bigDiamondAnimId with ff_WithAnimation rather than
     * building its own active animation, so all diamonds built between load and a pickup share the
     * timeline built in load.
     */
    override fun invoke(on: Entity) {
        on.ff_With(ETransform, SpecialItemBigDiamondTransform)
        on.ff_With(ETile) {
            ff_Sprite(generalTileSet.BIG_DIAMOND_1)
            ff_Position(x, y)
        }
        on.ff_With(EUnit) {
            type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_BIG_DIAMOND
            collect = SpecialItemBigDiamondCollect(SpecialItemSystem)
            dispose = SpecialItemBigDiamondDispose(SpecialItemSystem)
        }
        on.ff_With(EAnimation) {
            // Relies on load having run; after clearSystem the id is NO_COMP_ID.
            ff_WithAnimation(SpecialItemSystem.bigDiamondAnimId)
        }
    }
}

/**
 * Draws the diamond at half scale in the play camera; the position is set on ETile instead, so no
 * ff_Position call is made here.
 */
internal object SpecialItemBigDiamondTransform : (ETransform) -> Unit {
    override fun invoke(transform: ETransform) {
        transform.ff_View(Components.PLAY_VIEW_CAMERA)
        transform.ff_Scale(0.5f, 0.5f)
    }
}

/**
 * Hands both entity ids to the given system's pickupAction and returns its result unchanged.
 */
internal class SpecialItemBigDiamondCollect(private val system: SpecialItemSystem) : (Int, Int) -> Boolean {
    override fun invoke(self: Int, other: Int): Boolean {
        return system.pickupAction(self, other)
    }
}

/**
 * Forwards (x, y) to the given system's deleteUnit; the diamond unit uses this class as its
 * dispose, while the other units use the function reference directly.
 */
internal class SpecialItemBigDiamondDispose(private val system: SpecialItemSystem) : (Int, Int) -> Unit {
    override fun invoke(x: Int, y: Int) {
        system.deleteUnit(x, y)
    }
}
