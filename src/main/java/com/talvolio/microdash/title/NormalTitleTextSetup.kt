/*
 * Sets normal alpha blending on a character's metadata; it is used as a setup callback for
 * CharacterMetaData.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.text.CharacterMetaData

object NormalTitleTextSetup : (CharacterMetaData) -> Unit {

    override fun invoke(text: CharacterMetaData) {
        text.ff_Blend = BlendMode.NORMAL_ALPHA
    }
}
