package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit

internal class SpecialItemSystemLoad12(
    val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemSystemLoad12Transform)
        entity.ff_With(ETile) { ff_Sprite(playTileSet.ARROW_SOUTH_1) }
        entity.ff_With(EUnit, SpecialItemSystemLoad12Unit)
        entity.ff_With(EAnimation) {
            // The id goes into a single shared field on SpecialItemSystem, so loading another
            // south arrow overwrites it.
            SpecialItemSystem.arrowSouthAnimId = ff_WithActiveAnimation(IntTimelineProperties) {
                ff_Name = "ARROW_SOUTH"
                ff_Timeline = playTileSet.ARROW_SOUTH
                // Each animation step sets the tile's sprite reference from ARROW_SOUTH, taking
                // over from the ARROW_SOUTH_1 starting sprite.
                ff_PropertyRef =  ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
        }
    }
}
