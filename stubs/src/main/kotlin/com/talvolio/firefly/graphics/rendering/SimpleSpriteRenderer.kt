// Stand-in for the engine's simple sprite renderer: entities with an ETransform and an ESprite (and no EMultiplier),
// in entity order, at their world position (relative to an EChild parent), scaled, pivoted, flipped, tinted and
// blended.
package com.talvolio.firefly.graphics.rendering

import com.talvolio.firefly.entity.EMultiplier
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.system.component.SingletonComponent
import com.talvolio.util.geom.Rectangle

class SimpleSpriteRenderer : Renderer() {

    override fun match(entity: Entity): Boolean =
        entity.has(ESprite) && entity.has(ETransform) && !entity.has(EMultiplier)

    override fun render(viewIndex: Int, layerIndex: Int, clip: Rectangle) {
        if (layerIndex != 0) return
        forEachInView(viewIndex) { e, t ->
            val sprite = e.component(ESprite) as ESprite
            val pos = RenderingSystem.worldPosition(e, t)
            RenderingSystem.drawSprite(sprite.ff_Sprite.spriteId, pos.x, pos.y, t, sprite.ff_Tint, sprite.ff_Blend)
        }
    }

    companion object : SingletonComponent<Renderer, SimpleSpriteRenderer>(Renderer, SimpleSpriteRenderer::class.java) {
        override fun create() = SimpleSpriteRenderer()
    }
}
