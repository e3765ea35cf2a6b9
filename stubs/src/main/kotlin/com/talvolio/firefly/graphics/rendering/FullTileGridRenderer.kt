// Stand-in for the engine's tile grid renderer: draws every active TileGrid of the view and layer, cell by cell inside
// the clip, each cell showing the ETile sprite of the entity it holds at grid position + cell * cell size, with that
// entity's ETransform scale and pivot (its positions are not used).
package com.talvolio.firefly.graphics.rendering

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.system.component.SingletonComponent
import com.talvolio.util.geom.Rectangle
import kotlin.math.ceil
import kotlin.math.floor

class FullTileGridRenderer : Renderer() {

    override fun render(viewIndex: Int, layerIndex: Int, clip: Rectangle) {
        val grids = TileGrid.active
        for (g in grids.indices) {
            val grid = grids[g]
            if (grid.layer != layerIndex || grid.view.resolve() != viewIndex) continue
            val cw = grid.ff_CellWidth
            val ch = grid.ff_CellHeight
            if (cw <= 0 || ch <= 0 || grid.ff_GridWidth <= 0 || grid.ff_GridHeight <= 0) continue
            val gx = grid.ff_Position.x
            val gy = grid.ff_Position.y
            // A margin of cells for sprites scaled beyond their cell.
            val x0 = maxOf(0, floor((clip.x - gx) / cw).toInt() - MARGIN)
            val y0 = maxOf(0, floor((clip.y - gy) / ch).toInt() - MARGIN)
            val x1 = minOf(grid.ff_GridWidth - 1, ceil((clip.x + clip.width - gx) / cw).toInt() + MARGIN)
            val y1 = minOf(grid.ff_GridHeight - 1, ceil((clip.y + clip.height - gy) / ch).toInt() + MARGIN)
            for (y in y0..y1) for (x in x0..x1) {
                RenderingSystem.drawTile(grid[x, y], gx + x * cw, gy + y * ch)
            }
        }
    }

    override fun match(entity: Entity): Boolean = false

    companion object : SingletonComponent<Renderer, FullTileGridRenderer>(Renderer, FullTileGridRenderer::class.java) {
        private const val MARGIN = 2
        override fun create() = FullTileGridRenderer()
    }
}
