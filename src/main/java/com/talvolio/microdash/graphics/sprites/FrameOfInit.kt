/*
 * Fills a sprite animation frame with the interval and sprite captured at construction, so one
 * instance can initialise many frames identically.
 */
package com.talvolio.microdash.graphics.sprites

import com.talvolio.firefly.graphics.sprite.ProtoSprite
import com.talvolio.firefly.physics.animation.timeline.Frame

internal class FrameOfInit(
    private val interval: Long,
    private val sprite: ProtoSprite
) : (Frame.SpriteFrame) -> Unit {
    override fun invoke(frame: Frame.SpriteFrame) {
        frame.run {
            this.ff_Interval = this@FrameOfInit.interval
            this.ff_Sprite = this@FrameOfInit.sprite
        }
    }
}
