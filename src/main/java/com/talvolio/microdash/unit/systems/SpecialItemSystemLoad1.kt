package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.microdash.Components
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType

// Builds the sand item entity
internal class SpecialItemSystemLoad1 (
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        // No position comes in through the constructor, so it starts at the play view origin.
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_CAMERA)
            ff_Position(0, 0)
        }
        entity.ff_With(ETile) { ff_Sprite(playTileSet.ITEM_SAND) }
        entity.ff_With(EUnit) {
            type = MDUnitType.SPECIAL_ITEM_SAND
            // No collect action is set; disposal only deletes the unit.
            dispose = SpecialItemSystem::deleteUnit
        }
    }
}
