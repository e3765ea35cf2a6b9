package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.ETransform
import com.talvolio.microdash.Components

/**
 * Binds any ETransform it is invoked with to the PLAY_VIEW_CAMERA view, as a setup function.
 */
internal object PlayCameraViewSetup : (ETransform) -> Unit {
    override operator fun invoke(e: ETransform) {
        e.ff_View(Components.PLAY_VIEW_CAMERA)
    }
}
