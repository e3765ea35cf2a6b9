package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit

/**
 * Builds a vertical item wall entity by applying the transform, then the tile sprite, then the
 * unit setup.
 */
internal class SpecialItemWallVLoader(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {

    override operator fun invoke(it: Entity) {

        it.ff_With(ETransform, SpecialItemSystemLoad7Transform)

        it.ff_With(ETile) {
            ff_Sprite(playTileSet.ITEM_WALL_V)
        }

        it.ff_With(EUnit, SpecialItemWallVUnit)
    }
}
