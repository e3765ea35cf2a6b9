package com.talvolio.microdash.world

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.control.SimpleController
import com.talvolio.firefly.graphics.view.View
import com.talvolio.microdash.Components

internal object PlayHeaderLoad1 : (View) -> Unit {
    override fun invoke(view: View) {
        view.ff_Name = Components.PLAY_VIEW_STATUS.name
        // Full screen width, 64 pixels high.
        view.ff_Bounds(0, 0, FFContext.screenWidth, 64)

        view.ff_Zoom = 0.25f

        // A controller at update resolution 10 refreshes the status text by calling
        // updateStatus(false).
        PlayHeader.ids + view.ff_WithActiveController(SimpleController) {
            ff_UpdateResolution = 10f
            ff_ControlExpr = { PlayHeader.updateStatus(false) }
        }
    }
}
