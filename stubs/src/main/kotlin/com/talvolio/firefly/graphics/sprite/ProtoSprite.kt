// Stand-in for the engine's sprite prototype: a named region of a texture (atlas pixels, y from the image top) with two
// flips. ff_VFlip mirrors left<->right and ff_HFlip top<->bottom. The sprite id, shared with the asset instance ids, is
// handed out when a sprite set holding it is built or activated (or on first use); the region is read live when drawn.
package com.talvolio.firefly.graphics.sprite

import com.talvolio.firefly.asset.Asset
import com.talvolio.util.geom.Rectangle

class ProtoSprite internal constructor() {

    var ff_Name: String = "[[NO_NAME]]"
    val ff_textureBounds = Rectangle()
    var ff_HFlip = false
    var ff_VFlip = false

    /** Asset index of the texture, -1 = the default texture (the atlas). */
    internal var textureRef = -1
    private var id = -1

    /** The id under which this sprite is drawn (a SPRITE_REFERENCE value). */
    val spriteId: Int
        get() {
            if (id < 0) bind(Asset.nextInstanceId())
            return id
        }

    internal fun bind(spriteId: Int) {
        id = spriteId
        SpriteTable.put(spriteId, this)
    }

    companion object {
        fun of(init: ProtoSprite.() -> Unit): ProtoSprite = ProtoSprite().apply(init)
    }
}

/** The drawable sprites by sprite id. */
internal object SpriteTable {
    private var items = arrayOfNulls<ProtoSprite>(1024)

    fun put(id: Int, sprite: ProtoSprite) {
        if (id >= items.size) items = items.copyOf(maxOf(id + 1, items.size * 2))
        items[id] = sprite
    }

    fun remove(id: Int, sprite: ProtoSprite) {
        if (id in items.indices && items[id] === sprite) items[id] = null
    }

    operator fun get(id: Int): ProtoSprite? = if (id >= 0 && id < items.size) items[id] else null
}
