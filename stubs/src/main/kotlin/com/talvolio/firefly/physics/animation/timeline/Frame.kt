// Stand-in for the engine's timeline frames: an int value shown for ff_Interval milliseconds; a sprite frame's value is
// the id of its sprite.
package com.talvolio.firefly.physics.animation.timeline

import com.talvolio.firefly.graphics.sprite.ProtoSprite

abstract class Frame {

    open class IntFrame : Frame() {
        open var value: Int = 0
        var ff_Interval: Long = 100
    }

    class SpriteFrame : IntFrame() {

        private var sprite: ProtoSprite? = null

        var ff_Sprite: ProtoSprite
            get() = sprite ?: throw IllegalStateException("sprite frame without a sprite")
            set(value) {
                sprite = value
                this.value = value.spriteId
            }

        // Read when shown: sprite ids are handed out when the tile set's sprite asset is built, after the frames.
        override var value: Int
            get() = sprite?.spriteId ?: super.value
            set(value) { super.value = value }

        companion object {
            fun of(init: SpriteFrame.() -> Unit): SpriteFrame = SpriteFrame().apply(init)
        }
    }
}
