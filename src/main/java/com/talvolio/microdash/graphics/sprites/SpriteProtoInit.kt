/*
 * Applies a captured name, texture rectangle and flip flags to a ProtoSprite in place, converting
 * the size from tiles to pixels.
 */
package com.talvolio.microdash.graphics.sprites

import com.talvolio.firefly.graphics.sprite.ProtoSprite
import com.talvolio.microdash.Init

internal class SpriteProtoInit(
    private val name: String,
    private val x: Int,
    private val y: Int,
    private val width: Int,
    private val height: Int,
    private val fh: Boolean,
    private val fv: Boolean
) : (ProtoSprite) -> Unit {
    /**
     * Only width and height are scaled; x and y reach ff_textureBounds unchanged.
     */
    override fun invoke(sprite: ProtoSprite) {
        sprite.let {
            it.ff_Name = name
            // width and height are given in 8-pixel tiles
            it.ff_textureBounds(x, y, width * Init.TILE_WIDTH, height * Init.TILE_HEIGHT)
            it.ff_HFlip = fh
            it.ff_VFlip = fv
        }
    }
}
