/*
 * Configures a ProtoSprite in place with a fixed placeholder name and a fixed texture rectangle.
 */
package com.talvolio.microdash.graphics.sprites

import com.talvolio.firefly.graphics.sprite.ProtoSprite

internal object EmptyTileProto : (ProtoSprite) -> Unit {
    override fun invoke(sprite: ProtoSprite) {
       sprite.run {
           ff_Name = "[[NO_NAME]]"
           ff_textureBounds(16, 0, 8, 8)
       }
    }
}
