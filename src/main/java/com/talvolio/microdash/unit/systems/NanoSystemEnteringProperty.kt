package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.timeline.Frame
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty

// frames are read from the play tile set each time the animation is configured
internal class NanoSystemEnteringProperty(private val frames: () -> Array<Frame.IntFrame>) : (IntTimelineProperty) -> Unit {
    override fun invoke(property: IntTimelineProperty) {
        // Frames are fetched per call, so each configured animation sees the current tile set.
        property.ff_Timeline = frames()
        property.ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
        // Looping with no callback set, so nothing in this property ends the entering animation.
        property.ff_Looping = true
    }
}
