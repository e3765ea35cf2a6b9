package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit

internal class SpecialItemSystemLoad11(
    val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemSystemLoad111)
        entity.ff_With(ETile) { ff_Sprite(playTileSet.ARROW_NORTH_1) }
        entity.ff_With(EUnit, SpecialItemSystemLoad113)
        entity.ff_With(EAnimation) {
            // The id is kept on SpecialItemSystem, so each entity loaded here replaces the
            // previously stored north arrow animation id.
            SpecialItemSystem.arrowNorthAnimId = ff_WithActiveAnimation(IntTimelineProperties) {
                ff_Name = "ARROW_NORTH"
                ff_Timeline = playTileSet.ARROW_NORTH
                // The looping timeline writes into the tile's sprite reference, so ARROW_NORTH
                // frames replace the ARROW_NORTH_1 starting sprite.
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
        }
    }
}
