package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit

/**
 * Builds a SPECIAL_ITEM_WALL_SOUTH entity. It gets the Load6 transform, the ITEM_WALL_SOUTH sprite
 * from playTileSet, and the Load6 unit setup.
 */
internal class SpecialItemSystemLoad6(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemSystemLoad6Transform)
        entity.ff_With(ETile){ ff_Sprite(playTileSet.ITEM_WALL_SOUTH) }
        entity.ff_With(EUnit, SpecialItemSystemLoad6Unit)
    }
}
