// Stand-in for the engine's font rendering data: the game's BDF fonts are not shipped, so every font asset draws with
// libGDX's bundled default font (lsans-15). Its metrics are read from the font file without GL (the same numbers in
// tests and on screen); the BitmapFont itself (a texture) is made only when a GL context exists.
package com.talvolio.firefly.graphics.text

import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.g2d.BitmapFont
import kotlin.math.roundToInt

internal object DefaultFont {

    private const val FONT_FILE = "com/badlogic/gdx/utils/lsans-15.fnt"

    /** A classpath file handle that needs no Gdx.files (tests run without an application). */
    private class ClasspathFile(path: String) : FileHandle(path, Files.FileType.Classpath)

    private val data: BitmapFont.BitmapFontData? by lazy {
        try {
            BitmapFont.BitmapFontData(ClasspathFile(FONT_FILE), false)
        } catch (e: Exception) {
            null
        }
    }

    /** Font pixels of one line (the glyph cell height). */
    val lineHeight: Float get() = data?.lineHeight ?: 18f
    private val emAdvance: Float get() = data?.getGlyph('M')?.xadvance?.toFloat() ?: 12f

    fun charWidth(fontSize: Int) = data?.let { maxOf(1, (emAdvance * fontSize / lineHeight).roundToInt()) }
        ?: (fontSize * 2f / 3f).roundToInt()

    /** One glyph cell (a line of the drawing font) is fontSize high. */
    fun charHeight(fontSize: Int) = fontSize

    fun charSpace(@Suppress("UNUSED_PARAMETER") fontSize: Int) = 1

    private var font: BitmapFont? = null

    /** The drawing font; null without GL. */
    fun font(): BitmapFont? {
        if (font == null && Gdx.gl != null) font = BitmapFont()
        return font
    }

    fun dispose() {
        font?.dispose()
        font = null
    }
}
