package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit

internal class SpecialItemSystemLoad2(
    val playTileSet: GameTileSet
) : (Entity) -> Unit {
    /**
     * A static wall item: no EAnimation is attached, so the tile keeps the ITEM_WALL_LEFT sprite.
     */
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform, SpecialItemSystemLoad2Transform)
        entity.ff_With(ETile) { ff_Sprite(playTileSet.ITEM_WALL_LEFT) }
        entity.ff_With(EUnit, SpecialItemSystemLoad2Unit)
    }
}
