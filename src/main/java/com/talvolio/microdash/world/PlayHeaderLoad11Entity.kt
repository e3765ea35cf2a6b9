package com.talvolio.microdash.world

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.microdash.Components.FONT_1
import com.talvolio.microdash.Components.PLAY_VIEW_STATUS

internal class PlayHeaderLoad11Entity(private val i: Int, private val v: PlayHeader.Opal) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(PLAY_VIEW_STATUS)
            // Same columns as the keys, one row lower: y=9, and i=0 gives x=200.
            ff_Position((i + 25) * 8, 9)
        }
        entity.ff_With(EText) {
            ff_FontAsset(FONT_1)
            // Copy v.line in first, then v.line refers to this displayed buffer.
            ff_Text.append(v.line)
            v.line = ff_Text
            ff_Tint(v.color)
            v.color = ff_Tint
        }
    }
}
