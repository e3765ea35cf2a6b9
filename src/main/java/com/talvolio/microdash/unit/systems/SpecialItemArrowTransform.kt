package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.ETransform
import com.talvolio.microdash.Components

internal object SpecialItemArrowTransform : (ETransform) -> Unit {

    override operator fun invoke(it: ETransform) {
        it.ff_View(Components.PLAY_VIEW_CAMERA)
        // Places the arrow at the origin of the play camera view.
        it.ff_Position(0, 0)
    }
}
