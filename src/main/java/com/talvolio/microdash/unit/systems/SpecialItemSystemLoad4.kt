package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit

/**
 * Builds a SPECIAL_ITEM_WALL_H entity. It gets the Load4 transform, the ITEM_WALL_H sprite from
 * playTileSet, and the Load4 unit setup.
 */
internal class SpecialItemSystemLoad4(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemSystemLoad4Transform)
        entity.ff_With(ETile){ ff_Sprite(playTileSet.ITEM_WALL_H) }
        entity.ff_With(EUnit, SpecialItemSystemLoad4Unit)
    }
}
