package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.ETransform
import com.talvolio.microdash.Components

// Places the transform in the play view at the origin
internal object SpecialItemSystemLoad111
    : ((ETransform) -> Unit) by { t ->
        t.ff_View(Components.PLAY_VIEW_CAMERA)
        // Every transform configured here starts at the play view origin.
        t.ff_Position(0, 0)
    }
