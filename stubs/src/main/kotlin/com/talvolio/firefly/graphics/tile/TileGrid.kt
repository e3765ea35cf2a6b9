// Stand-in for the engine's tile grid: a width x height grid of entity indices (row-major), drawn by
// FullTileGridRenderer in its view and layer at ff_Position (world px) with cells of ff_CellWidth x ff_CellHeight px.
// A spherical grid wraps x and y modulo its size (negatives too); outside a flat grid reads give -1 and writes are
// ignored. Activating an entity with an ETile writes it into the active grid.
package com.talvolio.firefly.graphics.tile

import com.talvolio.firefly.component.CompNameId
import com.talvolio.firefly.component.ComponentRegistry
import com.talvolio.firefly.component.SystemComponent
import com.talvolio.firefly.graphics.ViewRef
import com.talvolio.util.geom.Position
import com.talvolio.util.geom.PositionF

class TileGrid : SystemComponent() {

    internal val view = ViewRef()
    internal var layer = 0
    val ff_Position = PositionF(0f, 0f)
    var ff_CellWidth: Int = 8
    var ff_CellHeight: Int = 8
    var ff_GridWidth: Int = 0
    var ff_GridHeight: Int = 0
    var ff_Spherical: Boolean = false

    private var cells = IntArray(0)
    private var cellsWidth = 0

    fun ff_View(name: CompNameId) = view.set(name.name)
    fun ff_View(id: Int) = view.set(id)
    fun ff_Layer(layer: Int) {
        this.layer = layer
    }

    /** The cell array, (re)made when the grid size changed; new cells hold -1. */
    private fun cells(): IntArray {
        if (cells.size != ff_GridWidth * ff_GridHeight || cellsWidth != ff_GridWidth) {
            cells = IntArray(maxOf(0, ff_GridWidth * ff_GridHeight)) { -1 }
            cellsWidth = ff_GridWidth
        }
        return cells
    }

    /** The array index of cell (x, y), wrapped when spherical; -1 outside a flat grid. */
    private fun cellIndex(x: Int, y: Int): Int {
        val w = ff_GridWidth
        val h = ff_GridHeight
        if (w <= 0 || h <= 0) return -1
        var cx = x
        var cy = y
        if (ff_Spherical) {
            cx = Math.floorMod(x, w)
            cy = Math.floorMod(y, h)
        } else if (x < 0 || y < 0 || x >= w || y >= h) return -1
        return cy * w + cx
    }

    operator fun get(x: Int, y: Int): Int {
        val c = cells()
        val i = cellIndex(x, y)
        return if (i < 0) -1 else c[i]
    }

    operator fun get(pos: Position): Int = get(pos.x, pos.y)

    operator fun set(x: Int, y: Int, id: Int) {
        val c = cells()
        val i = cellIndex(x, y)
        if (i >= 0) c[i] = id
    }

    operator fun set(pos: Position, id: Int) = set(pos.x, pos.y, id)

    /** Every cell in row-major order (y outer), read live. */
    fun getTileGridIterator(): TileGridIterator = TileGridIterator(this)

    override fun onBuilt() {
        cells()
    }

    override fun onActivate() {
        active.remove(this)
        active.add(this)
    }

    override fun onDeactivate() {
        active.remove(this)
    }

    override fun onDelete() {
        active.remove(this)
    }

    companion object : ComponentRegistry<TileGrid>() {
        override fun newComponent() = TileGrid()

        /** Active grids, the most recently activated last. */
        internal val active = ArrayList<TileGrid>()

        internal fun current(): TileGrid? = active.lastOrNull()
    }
}

/** Iterates a grid's cells row by row; worldXPos/worldYPos give the world px of the cell last returned. */
class TileGridIterator internal constructor(private val grid: TileGrid) : IntIterator() {

    private val width = grid.ff_GridWidth
    private val count = width * grid.ff_GridHeight
    private var next = 0

    var worldXPos: Float = 0f
        private set
    var worldYPos: Float = 0f
        private set

    override fun hasNext() = next < count

    override fun nextInt(): Int {
        if (next >= count) throw NoSuchElementException()
        val x = next % width
        val y = next / width
        next++
        worldXPos = grid.ff_Position.x + x * grid.ff_CellWidth
        worldYPos = grid.ff_Position.y + y * grid.ff_CellHeight
        return grid[x, y]
    }
}
