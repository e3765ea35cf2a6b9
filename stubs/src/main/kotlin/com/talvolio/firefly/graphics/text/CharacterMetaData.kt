// Stand-in for the engine's character meta data: tint, blend mode and offset (world units) of one drawn character, as
// returned by an ETextMeta resolver. Read at once when drawn, so one instance may be reused with changed fields.
package com.talvolio.firefly.graphics.text

import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.util.geom.PositionF
import com.talvolio.util.graphics.RGBColor

class CharacterMetaData private constructor() {

    var ff_Tint: RGBColor = RGBColor(1f, 1f, 1f, 1f)
        set(value) { field(value) }
    var ff_Blend: BlendMode = BlendMode.NORMAL_ALPHA
    val ff_Position = PositionF(0f, 0f)

    companion object {
        fun of(init: CharacterMetaData.() -> Unit): CharacterMetaData = CharacterMetaData().apply(init)
    }
}
