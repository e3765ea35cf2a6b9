// Stand-in for the engine's tile component: the sprite an entity shows in tile grid cells and its cell position.
// Activating the entity writes its index into the active TileGrid at ff_Position; many cells may hold one entity, and
// changing its sprite changes every one of them.
package com.talvolio.firefly.graphics.tile

import com.talvolio.firefly.entity.EComponent
import com.talvolio.firefly.entity.EComponentType
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.entity.property.IntPropertyRef
import com.talvolio.firefly.graphics.sprite.SpriteRef
import com.talvolio.util.geom.Position

class ETile : EComponent() {

    val ff_Position = Position(0, 0)
    val ff_Sprite = SpriteRef()

    override fun onActivate(entity: Entity) {
        TileGrid.current()?.set(ff_Position, entity.index)
    }

    object Property {
        val SPRITE_REFERENCE = IntPropertyRef(ETile, { it.ff_Sprite.spriteId }, { c, v -> c.ff_Sprite.spriteId = v })
    }

    companion object : EComponentType<ETile>() {
        override fun createEmpty() = ETile()
    }
}
