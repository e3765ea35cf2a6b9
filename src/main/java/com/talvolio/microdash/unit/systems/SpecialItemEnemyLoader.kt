package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit

/**
 * Builds the special-item enemy entity: a transform at the camera origin, the ITEM_ENEMY sprite,
 * and its unit type.
 */
internal class SpecialItemEnemyLoader(
    private val playTileSet: GameTileSet
) : (Entity) -> Unit {

    override operator fun invoke(it: Entity) {

        it.ff_With(ETransform, SpecialItemEnemyTransform)

        it.ff_With(ETile) {
            ff_Sprite(playTileSet.ITEM_ENEMY)
        }

        it.ff_With(EUnit, SpecialItemEnemyUnit)
    }
}
