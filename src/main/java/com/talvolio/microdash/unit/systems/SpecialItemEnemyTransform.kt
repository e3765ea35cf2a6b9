package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.ETransform
import com.talvolio.microdash.Components

internal object SpecialItemEnemyTransform : (ETransform) -> Unit {

    /**
     * Places the item at the origin of the play camera view.
     */
    override operator fun invoke(it: ETransform) {
        it.ff_View(Components.PLAY_VIEW_CAMERA)
        it.ff_Position(0, 0)
    }
}
