/*
 * Helpers that read and change the play tile grid, which each call fetches from FFContext under
 * Components.PLAY_TILE_GRID. Neighbour queries turn a grid cell into an entity id and then look up
 * that entity's EUnit component to compare its type or aspects. All calls share the scratch
 * positions tempPos and retPos. The Position returned by moveOne is therefore overwritten by the
 * next moveOne call and must be copied if it is kept. The object also holds the current speed
 * preset.
 */
package com.talvolio.microdash.world

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.external.FFTimer
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.unit.MDUnitSystem.Companion.UnitAspect
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.microdash.unit.systems.SpaceSystem
import com.talvolio.util.geom.Direction
import com.talvolio.util.geom.GeomUtils
import com.talvolio.util.geom.Position

object PlayUtils {

    /**
     * Four speed presets, each with three update rates, stepping down by preset; for example
     * fastestPlay's slow rate of 6 equals normalPlay's fast rate.
     */
    internal val fastestPlay = PlayScheduler(10f, 8f, 6f)
    internal val fastPlay = PlayScheduler(8f, 6f, 4f)
    internal val normalPlay = PlayScheduler(6f, 4f, 2f)
    internal val slowPlay = PlayScheduler(4f, 2f, 1f)

    /**
     * The active preset, starting at normalPlay; as an internal var it can be swapped anywhere in
     * the module.
     */
    internal var playScheduler = normalPlay

    class PlayScheduler(
        val fastFPS: Float,
        val normalFPS: Float,
        val slowFPS: Float
    ) {
        /**
         * Schedulers are created when the object is constructed, so first access to PlayUtils
         * needs FFContext.timer to be ready.
         */
        val fast: FFTimer.UpdateScheduler = FFContext.timer.createUpdateScheduler(fastFPS)
        val normal: FFTimer.UpdateScheduler = FFContext.timer.createUpdateScheduler(normalFPS)
        val slow: FFTimer.UpdateScheduler = FFContext.timer.createUpdateScheduler(slowFPS)
    }

    /**
     * Shared scratch position, reused by moveOne and the single-type hasTypeInSurrounding.
     */
    private val tempPos = Position()
    /**
     * Shared result of moveOne, rewritten on every call.
     */
    private val retPos = Position()

    // Moves the tile one step in the given direction, leaving a space unit at the old position
    fun moveOne(x: Int, y: Int, tile: ETile, direction: Direction): Position {
        val tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)
        with (tileGrid) {
            // The moving tile's entity id is read first, because the old cell then gets a new
            // space unit.
            val entityId = tileGrid.get(x, y)
            tempPos(x, y)
            SpaceSystem.createUnit(tempPos, MDUnitType.SPACE)
            // tempPos now moves to the destination cell, and the space unit there is deleted
            // before the tile takes the cell.
            GeomUtils.movePosition(tempPos, direction, 1, true)
            SpaceSystem.deleteUnit(tempPos)
            // Both the tile's own position and the grid cell are updated, so the two stay in step.
            tile.ff_Position(tempPos)
            set(tempPos.x, tempPos.y, entityId)

            // Copied out so that tempPos can be reused by other helpers, while the caller still
            // gets the destination.
            retPos(tempPos)
            return retPos
        }
    }


    fun hasTypeInSurrounding(pos: Position, type: MDUnitType): Boolean {
        return hasTypeInSurrounding(pos.x, pos.y, type)
    }

    /**
     * Only the four orthogonal neighbours are checked, in the order north, south, west, east, and
     * the search stops at the first match. Like the other neighbour lookups, it has no bounds
     * guard.
     */
    fun hasTypeInSurrounding(x: Int, y: Int, type: MDUnitType): Boolean {
        // A NANO search fails at once while the nano is dead, even if a nano unit is adjacent, and
        // no grid cell is read.
        if (type == MDUnitType.NANO && !NanoSystem.alive)
            return false

        val tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)

        tempPos(x, y - 1)
        if (FFContext.get(tileGrid.get(tempPos), EUnit).type == type)
            return true

        tempPos(x, y + 1)
        if (FFContext.get(tileGrid.get(tempPos), EUnit).type == type)
            return true

        tempPos(x - 1, y)
        if (FFContext.get(tileGrid.get(tempPos), EUnit).type == type)
            return true

        tempPos(x + 1, y)
        if (FFContext.get(tileGrid.get(tempPos), EUnit).type == type)
            return true

        return false
    }

    fun hasTypeInSurrounding(pos: Position, types: Set<MDUnitType>): Boolean {
        return hasTypeInSurrounding(pos.x, pos.y, types)
    }

    /**
     * Only NANO entries depend on NanoSystem.alive; any other type in the set still matches,
     * whether or not the nano lives.
     */
    fun hasTypeInSurrounding(x: Int, y: Int, types: Set<MDUnitType>): Boolean {
        val tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)
        val checkNano = types.contains(MDUnitType.NANO)

        if (checkTypeIn(FFContext.get(tileGrid.get(x, y - 1), EUnit).type, types, checkNano))
            return true

        if (checkTypeIn(FFContext.get(tileGrid.get(x, y + 1), EUnit).type, types, checkNano))
            return true

        if (checkTypeIn(FFContext.get(tileGrid.get(x - 1, y), EUnit).type, types, checkNano))
            return true

        if (checkTypeIn(FFContext.get(tileGrid.get(x + 1, y), EUnit).type, types, checkNano))
            return true

        return false
    }

    // A NANO unit only counts while the nano is alive
    private fun checkTypeIn(type: MDUnitType, types: Set<MDUnitType>, checkNano: Boolean): Boolean {
        return when {
            !types.contains(type) -> false
            checkNano && type == MDUnitType.NANO -> NanoSystem.alive
            else -> true
        }
    }

    fun isOfType(pos: Position,
                 type: MDUnitType,
                 direction: Direction = Direction.NONE
    ): Boolean {

        return isOfType(pos.x, pos.y, type, direction)
    }

    /**
     * The direction picks one of eight neighbours, with y falling toward north. For example, (5,5)
     * with NORTH_EAST checks (6,4), while NONE or any other value checks (5,5) itself.
     */
    fun isOfType(x: Int, y: Int,
                 type: MDUnitType,
                 direction: Direction = Direction.NONE): Boolean {
        val tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)

        return when (direction) {
            Direction.NORTH -> FFContext.get(tileGrid.get(x, y - 1), EUnit).type == type
            Direction.NORTH_EAST -> FFContext.get(tileGrid.get(x + 1, y - 1), EUnit).type == type
            Direction.EAST -> FFContext.get(tileGrid.get(x + 1, y), EUnit).type == type
            Direction.SOUTH_EAST -> FFContext.get(tileGrid.get(x + 1, y + 1), EUnit).type == type
            Direction.SOUTH -> FFContext.get(tileGrid.get(x, y + 1), EUnit).type == type
            Direction.SOUTH_WEST -> FFContext.get(tileGrid.get(x - 1, y + 1), EUnit).type == type
            Direction.WEST -> FFContext.get(tileGrid.get(x - 1, y), EUnit).type == type
            Direction.NORTH_WEST -> FFContext.get(tileGrid.get(x - 1, y - 1), EUnit).type == type
            else -> FFContext.get(tileGrid.get(x, y), EUnit).type == type
        }
    }

    /**
     * Same cell mapping as the single-type isOfType, but it tests set membership and applies no
     * NanoSystem.alive check.
     */
    fun isOfType(x: Int, y: Int,
                 types: Set<MDUnitType>,
                 direction: Direction = Direction.NONE
    ): Boolean {
        val tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)

        return when (direction) {
            Direction.NORTH -> types.contains(FFContext.get(tileGrid.get(x, y - 1), EUnit).type)
            Direction.NORTH_EAST -> types.contains(FFContext.get(tileGrid.get(x + 1, y - 1), EUnit).type)
            Direction.EAST -> types.contains(FFContext.get(tileGrid.get(x + 1, y), EUnit).type)
            Direction.SOUTH_EAST -> types.contains(FFContext.get(tileGrid.get(x + 1, y + 1), EUnit).type)
            Direction.SOUTH -> types.contains(FFContext.get(tileGrid.get(x, y + 1), EUnit).type)
            Direction.SOUTH_WEST -> types.contains(FFContext.get(tileGrid.get(x - 1, y + 1), EUnit).type)
            Direction.WEST -> types.contains(FFContext.get(tileGrid.get(x - 1, y), EUnit).type)
            Direction.NORTH_WEST -> types.contains(FFContext.get(tileGrid.get(x - 1, y - 1), EUnit).type)
            else -> types.contains(FFContext.get(tileGrid.get(x, y), EUnit).type)
        }
    }

    fun getEntityId(x: Int, y: Int): Int {
        return FFContext.get(TileGrid, Components.PLAY_TILE_GRID).get(x, y)
    }

    fun getEntityId(pos: Position, direction: Direction): Int {
        return getEntityId(pos.x, pos.y, direction)
    }

    /**
     * Returns the raw grid entity id, using the same direction-to-offset mapping as isOfType.
     */
    fun getEntityId(x: Int, y: Int, direction: Direction): Int {
        val tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)
        return when (direction) {
            Direction.NORTH -> tileGrid.get(x, y - 1)
            Direction.NORTH_EAST -> tileGrid.get(x + 1, y - 1)
            Direction.EAST -> tileGrid.get(x + 1, y)
            Direction.SOUTH_EAST -> tileGrid.get(x + 1, y + 1)
            Direction.SOUTH -> tileGrid.get(x, y + 1)
            Direction.SOUTH_WEST -> tileGrid.get(x - 1, y + 1)
            Direction.WEST -> tileGrid.get(x - 1, y)
            Direction.NORTH_WEST -> tileGrid.get(x - 1, y - 1)
            else -> tileGrid.get(x, y)
        }
    }

    /**
     * The aspects belong to the unit's type, so every unit of one type gives the same answer.
     */
    fun hasAspect(pos: Position, direction: Direction, aspect: UnitAspect): Boolean {
        return FFContext.get(getEntityId(pos.x, pos.y, direction), EUnit)
            .type
            .aspects
            .contains(aspect)
    }

    /**
     * True if any orthogonal neighbour has the aspect; diagonals are ignored.
     */
    fun hasAspectInSurrounding(pos: Position, aspect: UnitAspect): Boolean {
        return hasAspect(pos, Direction.NORTH, aspect) ||
                hasAspect(pos, Direction.EAST, aspect) ||
                hasAspect(pos, Direction.SOUTH, aspect) ||
                hasAspect(pos, Direction.WEST, aspect)
    }

    /**
     * True only when all four orthogonal neighbours have the aspect.
     */
    fun surroundedBy(pos: Position, aspect: UnitAspect): Boolean {
        return hasAspect(pos, Direction.NORTH, aspect) &&
                hasAspect(pos, Direction.EAST, aspect) &&
                hasAspect(pos, Direction.SOUTH, aspect) &&
                hasAspect(pos, Direction.WEST, aspect)
    }

    fun ofType(pos: Position, direction: Direction, type: MDUnitType): Boolean {
        val entityId = getEntityId(pos.x, pos.y, direction)
        return FFContext.get(entityId, EUnit).type == type
    }

    fun deleteEntityAt(pos: Position) {
        deleteEntityAt(pos.x, pos.y)
    }

    /**
     * The entity id at the cell picks the owning unit system, and that system deletes the unit by
     * coordinates.
     */
    fun deleteEntityAt(x: Int, y: Int) {
        val tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)
        tileGrid[x, y].let {
            val system = MDUnitSystem.systemForEntity(it)
            system.deleteUnit(x, y)
        }
    }


    /**
     * Both thresholds must hold, and a threshold of 0 or less means no requirement. For example,
     * with unlockScore 100 and unlockOpals 0, a world score of 120 unlocks the cave and 80 does
     * not.
     */
    fun isCaveUnlocked(worldName: String, cave: CaveData): Boolean {
        return (
            (cave.unlockScore <= 0)
            ||
            (GameState.getWorldScore(worldName) >= cave.unlockScore)
        )
         &&
        ((cave.unlockOpals <= 0)
            ||
           (GameState.getWorldCollectedOpals(worldName) >= cave.unlockOpals)
        );

    }

}
