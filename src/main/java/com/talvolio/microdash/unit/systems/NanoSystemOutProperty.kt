/*
 * Fills in an "out" sprite timeline with frames from the supplied function and turns off reset on
 * finish.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.timeline.Frame
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty

internal class NanoSystemOutProperty(private val frames: () -> Array<Frame.IntFrame>) : (IntTimelineProperty) -> Unit {
    override fun invoke(property: IntTimelineProperty) {
        property.ff_Timeline = frames()
        property.ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
        property.ff_ResetOnFinish = false
        // NanoSystemOutAliveReference runs NanoSystem.aliveAction once this timeline calls back.
        property.ff_Callback = NanoSystemOutAliveReference
    }
}
