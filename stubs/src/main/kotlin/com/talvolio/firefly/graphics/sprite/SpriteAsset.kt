// Stand-in for the engine's single sprite asset: one region of a texture; once activated its instance id is a sprite
// id that RenderingSystem.renderSprite draws.
package com.talvolio.firefly.graphics.sprite

import com.talvolio.firefly.asset.Asset
import com.talvolio.firefly.component.ComponentRefResolver
import com.talvolio.firefly.system.component.SystemComponentSubType

class SpriteAsset : Asset() {

    private val sprite = ProtoSprite()

    val ff_Texture = ComponentRefResolver(Asset) { sprite.textureRef = it }

    fun ff_TextureRegion(x: Int, y: Int, w: Int, h: Int) = sprite.ff_textureBounds(x, y, w, h)

    override fun onActivate() {
        super.onActivate()
        sprite.bind(instanceId)
    }

    override fun onDelete() {
        SpriteTable.remove(instanceId, sprite)
        super.onDelete()
    }

    companion object : SystemComponentSubType<Asset, SpriteAsset>(Asset, SpriteAsset::class.java) {
        override fun createEmpty() = SpriteAsset()
    }
}
