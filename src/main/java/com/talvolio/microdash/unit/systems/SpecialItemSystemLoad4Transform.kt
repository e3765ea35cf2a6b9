package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.ETransform
import com.talvolio.microdash.Components

/**
 * Every Load4 entity is put at 0, 0 in PLAY_VIEW_CAMERA. Nothing in this code moves it.
 */
internal object SpecialItemSystemLoad4Transform : (ETransform) -> Unit {
    override fun invoke(transform: ETransform) {
        with(transform) {
            ff_View(Components.PLAY_VIEW_CAMERA)
            ff_Position(0, 0)
        }
    }
}
