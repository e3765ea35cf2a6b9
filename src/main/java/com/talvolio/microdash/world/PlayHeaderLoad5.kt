package com.talvolio.microdash.world

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init

object PlayHeaderLoad5 : (Entity) -> Unit {

    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_STATUS)
            ff_Position(56, 1)
        }

        entity.ff_With(EText) {
            ff_FontAsset(Components.FONT_1)
            ff_Text.append(PlayHeader.dMustLine)
            PlayHeader.dMustLine = ff_Text
            ff_Tint = Init.Colors.WHITE.get()
        }
    }
}
