// Stand-in for the engine's texture asset: names an image resource (ff_ResourceName, a classpath path such as
// "atlas.png"). The libGDX texture is loaded lazily on the first draw, only when a GL context exists, and disposed
// with the asset.
package com.talvolio.firefly.graphics

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.talvolio.firefly.asset.Asset
import com.talvolio.firefly.system.component.SystemComponentSubType

class TextureAsset : Asset() {

    private var texture: Texture? = null
    private var failed = false

    /** The loaded texture, or null without GL or when the resource cannot be read. */
    internal fun texture(): Texture? {
        texture?.let { return it }
        if (failed || Gdx.gl == null || Gdx.files == null) return null
        try {
            val file = Gdx.files.classpath(ff_ResourceName).takeIf { it.exists() } ?: Gdx.files.internal(ff_ResourceName)
            texture = Texture(file)
        } catch (e: Exception) {
            failed = true
            Gdx.app?.error("TextureAsset", "cannot load '$ff_ResourceName'", e)
        }
        return texture
    }

    internal fun disposeTexture() {
        texture?.dispose()
        texture = null
        failed = false
    }

    override fun onDelete() {
        super.onDelete()
        disposeTexture()
    }

    companion object : SystemComponentSubType<Asset, TextureAsset>(Asset, TextureAsset::class.java) {
        override fun createEmpty() = TextureAsset()
    }
}
