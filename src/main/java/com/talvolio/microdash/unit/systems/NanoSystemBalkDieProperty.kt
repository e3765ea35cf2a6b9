/*
 * Fills in a balk-die sprite timeline so that NanoSystemBalkDieDeadAction runs as its callback.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.timeline.Frame
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty

internal class NanoSystemBalkDieProperty(private val frames: () -> Array<Frame.IntFrame>) : (IntTimelineProperty) -> Unit {
    override fun invoke(property: IntTimelineProperty) {
        // frames() is called each time this runs, not once when the object is built.
        property.ff_Timeline = frames()
        property.ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
        property.ff_Callback = NanoSystemBalkDieDeadAction
    }
}
