/*
 * Fills in a sprite timeline like NanoSystemInProperty but adds NanoSystemDeleteUnitAction as its
 * callback, which calls NanoSystem.deleteUnit.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.timeline.Frame
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty

internal class NanoSystemInDeleteProperty(private val frames: () -> Array<Frame.IntFrame>) : (IntTimelineProperty) -> Unit {
    override fun invoke(property: IntTimelineProperty) {
        property.ff_Timeline = frames()
        property.ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
        // Reset on finish is turned off here, as in the in and out properties, but not in the die
        // ones.
        property.ff_ResetOnFinish = false
        property.ff_Callback = NanoSystemDeleteUnitAction
    }
}
