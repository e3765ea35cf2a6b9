package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.microdash.Components
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.world.PlaySystem

/**
 * Builds a fruit item entity at tile (x, y). Every call places its entity at that same captured
 * position.
 */
internal class SpecialItemSystemCreateUnit1(
    private val x : Int,
    private val y : Int) : (Entity) -> Unit {

    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_CAMERA)
        }
        entity.ff_With(ETile) {
            ff_Sprite(PlaySystem.gameTileSet.ITEM_FRUIT)
            ff_Position(x, y)
        }
        entity.ff_With(EUnit) {
            type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_FRUIT
            // Fruit and treasure share these collect and dispose handlers, so only type and sprite
            // tell them apart.
            collect = SpecialItemSystem::pickupAction
            dispose = SpecialItemSystem::deleteUnit
        }
    }
}
