package com.talvolio.microdash.world

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.microdash.Components.FONT_1
import com.talvolio.microdash.Components.PLAY_VIEW_STATUS
import com.talvolio.microdash.Init.Colors.WHITE

internal object PlayHeaderLoad3 : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(PLAY_VIEW_STATUS)
            // Second header row, 8 pixels under the lives line.
            ff_Position(8, 9)
        }
        entity.ff_With(EText) {
            ff_FontAsset(FONT_1)
            // Reads the old bombsLine before it is replaced by this entity's buffer.
            ff_Text.append(PlayHeader.bombsLine)
            PlayHeader.bombsLine = ff_Text
            ff_Tint = WHITE.get()
        }
    }
}
