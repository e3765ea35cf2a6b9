package com.talvolio.microdash.world

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.microdash.Components.FONT_1
import com.talvolio.microdash.Components.PLAY_VIEW_STATUS

internal class PlayHeaderLoad10Entity(private val i: Int, private val v: PlayHeader.Key) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(PLAY_VIEW_STATUS)
            // Eight-pixel columns from column 25: i=0 gives x=200, i=1 gives x=208.
            ff_Position((i + 25) * 8, 1)
        }
        entity.ff_With(EText) {
            ff_FontAsset(FONT_1)
            // Append before rebinding v.line, so later edits to v.line change this text.
            ff_Text.append(v.line)
            v.line = ff_Text
            ff_Tint(v.color)
            v.color = ff_Tint
        }
    }
}
