package com.talvolio.microdash.world

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.microdash.Components.FONT_1
import com.talvolio.microdash.Components.PLAY_VIEW_STATUS
import com.talvolio.microdash.Init.Colors.WHITE

internal object PlayHeaderLoad2 : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(PLAY_VIEW_STATUS)
            // Top row at x=8, with the bombs line directly below at y=9.
            ff_Position(8, 1)
        }
        entity.ff_With(EText) {
            ff_FontAsset(FONT_1)
            // Copy the current lives text in first; once rebound, edits to livesLine change this
            // entity's text.
            ff_Text.append(PlayHeader.livesLine)
            PlayHeader.livesLine = ff_Text
            ff_Tint = WHITE.get()
        }
    }
}
