package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.graphics.sprites.GeneralTileSet

/**
 * Looping timeline whose BIG_DIAMOND_ANIM frames drive the tile sprite; unlike the arrow
 * animations, no name is set here.
 */
internal class SpecialItemSystemLoad13(
    val generalTileSet: GeneralTileSet
) : (IntTimelineProperties) -> Unit {
    override fun invoke(timeline: IntTimelineProperties) {
        timeline.ff_Timeline = generalTileSet.BIG_DIAMOND_ANIM
        timeline.ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
        timeline.ff_Looping = true
    }
}
