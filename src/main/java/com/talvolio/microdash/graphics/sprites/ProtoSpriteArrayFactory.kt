/*
 * Creates a ProtoSprite array of the requested size with every slot null.
 */
package com.talvolio.microdash.graphics.sprites

import com.talvolio.firefly.graphics.sprite.ProtoSprite

object ProtoSpriteArrayFactory : (Int) -> Array<ProtoSprite?> {
    override fun invoke(size: Int): Array<ProtoSprite?> = arrayOfNulls(size)
}
