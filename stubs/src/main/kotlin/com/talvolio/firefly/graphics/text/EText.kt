// Stand-in for the engine's text component: monospace text of a font asset drawn at the entity's ETransform, '\n'
// starting a new line. The text is one stable StringBuilder and the tint one stable colour (assignments copy into it),
// both re-read on every draw.
package com.talvolio.firefly.graphics.text

import com.talvolio.firefly.component.ComponentRefResolver
import com.talvolio.firefly.entity.EComponent
import com.talvolio.firefly.entity.EComponentType
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.util.graphics.RGBColor

class EText : EComponent() {

    internal var fontAssetRef = -1

    val ff_FontAsset = ComponentRefResolver(FontAsset) { fontAssetRef = it }
    val ff_Text = StringBuilder()
    var ff_Tint: RGBColor = RGBColor(1f, 1f, 1f, 1f)
        set(value) { field(value) }
    var ff_Blend: BlendMode = BlendMode.NORMAL_ALPHA

    companion object : EComponentType<EText>() {
        override fun createEmpty() = EText()
    }
}
