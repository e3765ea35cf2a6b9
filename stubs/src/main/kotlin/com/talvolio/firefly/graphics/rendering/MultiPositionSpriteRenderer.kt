// Stand-in for the engine's multi-position renderer: entities with an EMultiplier are drawn once per (x, y) pair,
// relative to their ETransform position: in pixels for an ESprite, in grid cells (of the view's tile grid) for an
// ETile. Removed pairs (NaN) are skipped.
package com.talvolio.firefly.graphics.rendering

import com.talvolio.firefly.entity.EMultiplier
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.system.component.SingletonComponent
import com.talvolio.util.collection.DynFloatArray
import com.talvolio.util.geom.Rectangle

class MultiPositionSpriteRenderer : Renderer() {

    override fun match(entity: Entity): Boolean =
        entity.has(EMultiplier) && entity.has(ETransform) && (entity.has(ESprite) || entity.has(ETile))

    override fun render(viewIndex: Int, layerIndex: Int, clip: Rectangle) {
        if (layerIndex != 0) return
        forEachInView(viewIndex) { e, t ->
            val positions = (e.component(EMultiplier) as EMultiplier).ff_Positions
            val sprite = e.component(ESprite) as ESprite?
            if (sprite != null) {
                val base = RenderingSystem.worldPosition(e, t)
                val bx = base.x
                val by = base.y
                positions.forEachPair { px, py ->
                    RenderingSystem.drawSprite(sprite.ff_Sprite.spriteId, bx + px, by + py, t, sprite.ff_Tint, sprite.ff_Blend)
                }
            } else {
                val tile = e.component(ETile) as ETile
                val grid = RenderingSystem.gridOf(viewIndex)
                val cw = grid?.ff_CellWidth ?: 8
                val ch = grid?.ff_CellHeight ?: 8
                val bx = t.ff_Position.x + (grid?.ff_Position?.x ?: 0f)
                val by = t.ff_Position.y + (grid?.ff_Position?.y ?: 0f)
                positions.forEachPair { px, py ->
                    RenderingSystem.drawSprite(
                        tile.ff_Sprite.spriteId, bx + px * cw, by + py * ch, t, RenderingSystem.WHITE, RenderingSystem.TILE_BLEND
                    )
                }
            }
        }
    }

    /** Each (x, y) pair in order, skipping removed (NaN) pairs. */
    private inline fun DynFloatArray.forEachPair(action: (Float, Float) -> Unit) {
        val positions = iterator()
        while (positions.hasNext()) {
            val px = positions.nextFloat()
            if (!positions.hasNext()) break
            val py = positions.nextFloat()
            if (!px.isNaN() && !py.isNaN()) action(px, py)
        }
    }

    companion object :
        SingletonComponent<Renderer, MultiPositionSpriteRenderer>(Renderer, MultiPositionSpriteRenderer::class.java) {
        override fun create() = MultiPositionSpriteRenderer()
    }
}
