// Stand-in for the engine's transform data handed to RenderingSystem.renderSprite: the world position of the sprite's
// top-left corner and its scale.
package com.talvolio.firefly.external

import com.talvolio.util.geom.PositionF

class TransformData {
    val position = PositionF(0f, 0f)
    internal var scaleX = 1f
    internal var scaleY = 1f

    fun scale(x: Float, y: Float) {
        scaleX = x
        scaleY = y
    }
}
