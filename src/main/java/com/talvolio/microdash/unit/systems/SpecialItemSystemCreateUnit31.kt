package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.ETransform
import com.talvolio.microdash.Components

/**
 * Shows the transform in the play camera view at half size on both axes.
 */
internal object SpecialItemSystemCreateUnit31 : (ETransform) -> Unit {
    override fun invoke(transform: ETransform) {
        transform.ff_View(Components.PLAY_VIEW_CAMERA)
        transform.ff_Scale(0.5f, 0.5f)
    }
}
