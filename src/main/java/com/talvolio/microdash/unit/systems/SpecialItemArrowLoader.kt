package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit

internal class SpecialItemArrowLoader(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {

    override operator fun invoke(it: Entity) {

        it.ff_With(ETransform, SpecialItemArrowTransform)

        it.ff_With(ETile) {
            // This is only the starting sprite; the looping ARROW_EAST animation then drives
            // SPRITE_REFERENCE.
            ff_Sprite(playTileSet.ARROW_RIGHT_1)
        }

        it.ff_With(EUnit, SpecialItemArrowUnit)

        it.ff_With(EAnimation) {
            val arrowEastId = ff_WithActiveAnimation(IntTimelineProperties) {
                ff_Name = "ARROW_EAST"
                ff_Timeline = playTileSet.ARROW_EAST
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }

            // Stored on the shared SpecialItemSystem object, so each newly loaded arrow replaces
            // the previously stored id.
            SpecialItemSystem.arrowEastAnimId = arrowEastId
        }
    }
}
