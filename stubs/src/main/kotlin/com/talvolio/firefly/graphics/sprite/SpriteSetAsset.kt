// Stand-in for the engine's sprite set asset: a list of ProtoSprites on one texture (-1 or unknown = the atlas). On
// build and on activation every sprite of the set is bound to the texture and gets its sprite id, so it can be drawn.
package com.talvolio.firefly.graphics.sprite

import com.talvolio.firefly.asset.Asset
import com.talvolio.firefly.component.ComponentRefResolver
import com.talvolio.firefly.system.component.SystemComponentSubType

class SpriteSetAsset : Asset() {

    private var textureRef = -1

    val ff_Texture = ComponentRefResolver(Asset) { textureRef = it }
    val ff_SpriteData: MutableList<ProtoSprite> = ArrayList()

    private fun bindSprites() = ff_SpriteData.forEach {
        it.textureRef = textureRef
        it.spriteId
    }

    override fun onBuilt() = bindSprites()

    override fun onActivate() {
        super.onActivate()
        bindSprites()
    }

    companion object : SystemComponentSubType<Asset, SpriteSetAsset>(Asset, SpriteSetAsset::class.java) {
        override fun createEmpty() = SpriteSetAsset()
    }
}
