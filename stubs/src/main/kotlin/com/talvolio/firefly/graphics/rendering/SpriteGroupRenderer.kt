// Stand-in for the engine's sprite group renderer. Nothing in the game needs it (ESprite children are drawn by
// SimpleSpriteRenderer), so it draws nothing.
package com.talvolio.firefly.graphics.rendering

import com.talvolio.firefly.system.component.SingletonComponent

class SpriteGroupRenderer : Renderer() {

    companion object : SingletonComponent<Renderer, SpriteGroupRenderer>(Renderer, SpriteGroupRenderer::class.java) {
        override fun create() = SpriteGroupRenderer()
    }
}
