package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.ETransform
import com.talvolio.microdash.Components

/**
 * Every entity this configures starts at 0,0 in the play camera view.
 */
internal object SpecialItemSystemLoad3Transform : (ETransform) -> Unit {
    override fun invoke(transform: ETransform) {
        transform.ff_View(Components.PLAY_VIEW_CAMERA)
        transform.ff_Position(0, 0)
    }
}
