// Stand-in for the engine's font asset: names a font resource, its size and format, and gives the monospace metrics
// the game lays text out with (cell width, cell height, space between cells, in world units at scale 1). The BDF files
// are not shipped: the metrics come from the drawing font (DefaultFont) scaled so one glyph cell is fontSize high.
package com.talvolio.firefly.graphics.text

import com.talvolio.firefly.asset.Asset
import com.talvolio.firefly.system.component.SystemComponentSubType

class FontAsset : Asset() {

    enum class Format { BDF_FONT }

    var font: String = ""
    var fontSize: Int = DEFAULT_SIZE
    var format: Format = Format.BDF_FONT

    val ff_CharWidth: Int get() = DefaultFont.charWidth(fontSize)
    val ff_CharHeight: Int get() = DefaultFont.charHeight(fontSize)
    val ff_CharSpace: Int get() = DefaultFont.charSpace(fontSize)

    companion object : SystemComponentSubType<Asset, FontAsset>(Asset, FontAsset::class.java) {
        /** The size used for text without a (known) font asset. */
        internal const val DEFAULT_SIZE = 9

        override fun createEmpty() = FontAsset()
    }
}
