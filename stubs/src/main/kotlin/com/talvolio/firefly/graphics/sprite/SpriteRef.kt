// Stand-in for the engine's sprite reference of ESprite and ETile: a holder of the sprite id currently shown, set by
// calling it with a ProtoSprite; timelines write the id through SPRITE_REFERENCE.
package com.talvolio.firefly.graphics.sprite

class SpriteRef {
    var spriteId: Int = -1

    operator fun invoke(sprite: ProtoSprite) {
        spriteId = sprite.spriteId
    }
}
