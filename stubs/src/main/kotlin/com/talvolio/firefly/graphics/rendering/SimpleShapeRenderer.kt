// Stand-in for the engine's shape renderer. The game builds no shapes, so it draws nothing.
package com.talvolio.firefly.graphics.rendering

import com.talvolio.firefly.system.component.SingletonComponent

class SimpleShapeRenderer : Renderer() {

    companion object : SingletonComponent<Renderer, SimpleShapeRenderer>(Renderer, SimpleShapeRenderer::class.java) {
        override fun create() = SimpleShapeRenderer()
    }
}
