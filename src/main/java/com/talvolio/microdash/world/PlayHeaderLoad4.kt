package com.talvolio.microdash.world

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.microdash.Components.FONT_1
import com.talvolio.microdash.Components.PLAY_VIEW_STATUS
import com.talvolio.microdash.Init.Colors.YELLOW

internal object PlayHeaderLoad4 : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(PLAY_VIEW_STATUS)
            // Top row at x=40, right of the lives text that starts at x=8.
            ff_Position(40, 1)
        }
        entity.ff_With(EText) {
            ff_FontAsset(FONT_1)
            // After this step, dLine points at this entity's buffer, so edits to it show here in
            // yellow.
            ff_Text.append(PlayHeader.dLine)
            PlayHeader.dLine = ff_Text
            ff_Tint = YELLOW.get()
        }
    }
}
