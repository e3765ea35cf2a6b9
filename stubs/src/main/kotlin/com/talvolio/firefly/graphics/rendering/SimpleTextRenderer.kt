// Stand-in for the engine's text renderer: entities with an ETransform and an EText, drawn monospace with the drawing
// font (DefaultFont) at their world position (relative to an EChild parent). One glyph cell is the font asset's
// ff_CharWidth x ff_CharHeight times the entity's scale, cells advance by ff_CharWidth + ff_CharSpace, '\n' starts a
// new line. An ETextMeta resolver may override tint and blend and move single characters.
package com.talvolio.firefly.graphics.rendering

import com.talvolio.firefly.asset.Asset
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.DefaultFont
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.graphics.text.ETextMeta
import com.talvolio.firefly.graphics.text.FontAsset
import com.talvolio.firefly.system.component.SingletonComponent
import com.talvolio.util.geom.Rectangle

class SimpleTextRenderer : Renderer() {

    override fun match(entity: Entity): Boolean = entity.has(EText) && entity.has(ETransform)

    override fun render(viewIndex: Int, layerIndex: Int, clip: Rectangle) {
        if (layerIndex != 0) return
        val font = DefaultFont.font() ?: return
        val data = font.data
        forEachInView(viewIndex) { e, t ->
            val text = e.component(EText) as EText
            val resolver = (e.component(ETextMeta) as ETextMeta?)?.ff_Resolver
            val size = (Asset.find(text.fontAssetRef) as? FontAsset)?.fontSize ?: FontAsset.DEFAULT_SIZE
            val cellWidth = DefaultFont.charWidth(size)
            val advance = (cellWidth + DefaultFont.charSpace(size)) * t.scaleX
            val lineAdvance = (DefaultFont.charHeight(size) + DefaultFont.charSpace(size)) * t.scaleY
            // world units per font pixel
            val fx = size / DefaultFont.lineHeight * t.scaleX
            val fy = size / DefaultFont.lineHeight * t.scaleY
            val cellFontWidth = cellWidth * DefaultFont.lineHeight / size
            val pos = RenderingSystem.worldPosition(e, t)
            val chars = text.ff_Text
            var column = 0
            var line = 0
            for (c in 0 until chars.length) {
                val ch = chars[c]
                val meta = resolver?.invoke(c)
                if (ch == '\n') {
                    line++
                    column = 0
                    continue
                }
                val glyph = data.getGlyph(ch)
                if (glyph != null && glyph.width > 0 && glyph.height > 0) {
                    var x = pos.x + column * advance
                    var y = pos.y + line * lineAdvance
                    if (meta != null) {
                        x += meta.ff_Position.x
                        y += meta.ff_Position.y
                    }
                    // the glyph centred in its cell; its top below the line top (y down)
                    x += ((cellFontWidth - glyph.xadvance) / 2f + glyph.xoffset) * fx
                    y += -(glyph.yoffset + glyph.height) * fy
                    RenderingSystem.drawRegion(
                        font.getRegion(glyph.page).texture,
                        x, y, glyph.width * fx, glyph.height * fy,
                        glyph.u, glyph.v2, glyph.u2, glyph.v,
                        meta?.ff_Tint ?: text.ff_Tint, meta?.ff_Blend ?: text.ff_Blend
                    )
                }
                column++
            }
        }
    }

    companion object : SingletonComponent<Renderer, SimpleTextRenderer>(Renderer, SimpleTextRenderer::class.java) {
        override fun create() = SimpleTextRenderer()
    }
}
