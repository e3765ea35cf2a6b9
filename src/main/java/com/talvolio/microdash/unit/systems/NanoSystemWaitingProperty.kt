/*
 * Fills in a waiting sprite timeline whose callback is NanoSystemWaitingIdleAction.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.timeline.Frame
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty

internal class NanoSystemWaitingProperty(private val frames: () -> Array<Frame.IntFrame>) : (IntTimelineProperty) -> Unit {
    override fun invoke(property: IntTimelineProperty) {
        property.ff_Timeline = frames()
        property.ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
        // That action deactivates NanoSystem.waitingAnimationId and sets the entity back to IDLE,
        // since nothing here makes the timeline loop.
        property.ff_Callback = NanoSystemWaitingIdleAction
    }
}
