/*
 * Fills in an "in" sprite timeline with frames from the supplied function and turns off reset on
 * finish. No callback is set, so nothing follows when it ends.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.timeline.Frame
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty

internal class NanoSystemInProperty(private val frames: () -> Array<Frame.IntFrame>) : (IntTimelineProperty) -> Unit {
    override fun invoke(property: IntTimelineProperty) {
        property.ff_Timeline = frames()
        property.ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
        property.ff_ResetOnFinish = false
    }
}
