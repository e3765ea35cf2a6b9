package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem

// Builds a big diamond item entity at the given tile position
internal class SpecialItemSystemCreateUnit3 (
        private val generalTileSet: GeneralTileSet,
        private val x : Int,
        private val y : Int
    ) : (Entity) -> Unit {
    /**
     * Applies transform, tile, unit and animation to the given entity; x and y fix its tile
     * position.
     */
    override fun invoke(on: Entity) {
        on.ff_With(ETransform, SpecialItemSystemCreateUnit31)
        on.ff_With(ETile) {
            ff_Sprite(generalTileSet.BIG_DIAMOND_1)
            ff_Position(x, y)
        }
        on.ff_With(EUnit) {
            type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_BIG_DIAMOND
            // Collect and dispose actions are both bound to SpecialItemSystem.
            collect = SpecialItemSystemCreateUnit331(SpecialItemSystem)
            dispose = SpecialItemSystemCreateUnit332(SpecialItemSystem)
        }
        on.ff_With(EAnimation) {
            // Reads the shared animation id, so the big diamond animation must be created before
            // this runs.
            ff_WithAnimation(SpecialItemSystem.bigDiamondAnimId)
        }
    }
}
