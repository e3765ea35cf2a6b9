/*
 * Configures an integer timeline to loop the big diamond animation over a sprite's reference
 * property, as a function applied to IntTimelineProperties.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.graphics.sprites.GeneralTileSet

internal class SpecialItemPickupAnim(
    private val generalTileSet: GeneralTileSet
) : (IntTimelineProperties) -> Unit {
    override fun invoke(it: IntTimelineProperties) {
        it.ff_Timeline = generalTileSet.BIG_DIAMOND_ANIM
        it.ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
        // Looping is set so the diamond animation repeats rather than playing once.
        it.ff_Looping = true
    }
}
