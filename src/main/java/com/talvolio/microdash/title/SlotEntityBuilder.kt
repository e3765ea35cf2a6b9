/*
 * Builds one save-slot text entity. It places the entity in the title view, draws a one-line
 * summary of the constructor's strings in FONT_1 with GameSelection's text color, and attaches
 * SlotTextSetup so each character's look is resolved by its index.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.graphics.text.ETextMeta
import com.talvolio.microdash.Components

class SlotEntityBuilder(
    private val x: Int,
    private val y: Int,
    private val dScore: String,
    private val dOpals: String,
    private val cavesSolved: String,
    private val livesD : String,
    private val tries : String
) : (Entity) -> Unit {

    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.TITLE_VIEW)
            // The entity is drawn 16 right of and 110 below the given slot position, at double
            // scale.
            ff_Position(x + 16, y + 110)
            ff_Scale(2f, 2f)
        }
        entity.ff_With(EText) {
            ff_FontAsset(Components.FONT_1)
            ff_Blend = BlendMode.NORMAL_ALPHA
            ff_Tint(GameSelection.textColor)
            // For example, "120", "3", "2", "4" and "1" produce "#120 o3 C2 &4-1".
            ff_Text.append("#$dScore o$dOpals C$cavesSolved &$livesD-$tries")
        }
        entity.ff_With(ETextMeta, SlotTextSetup)
    }
}
