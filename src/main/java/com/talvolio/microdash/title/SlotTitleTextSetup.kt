/*
 * Styles the characters of slot titles by tinting them with Init.Colors.BLUE_2 and drawing them
 * with normal alpha blending.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.text.CharacterMetaData
import com.talvolio.microdash.Init

object SlotTitleTextSetup : (CharacterMetaData) -> Unit {

    override fun invoke(text: CharacterMetaData) {
        text.ff_Tint = Init.Colors.BLUE_2.get()
        text.ff_Blend = BlendMode.NORMAL_ALPHA
    }

}
