package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit

/**
 * Builds a SPECIAL_ITEM_WALL_NORTH entity. It gets the Load5 transform, the ITEM_WALL_NORTH sprite
 * from playTileSet, and the Load5 unit setup.
 */
internal class SpecialItemSystemLoad5(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemSystemLoad5Transform)
        entity.ff_With(ETile){ ff_Sprite(playTileSet.ITEM_WALL_NORTH) }
        entity.ff_With(EUnit, SpecialItemSystemLoad5Unit)
    }
}
