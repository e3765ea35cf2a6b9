// Stand-in for the engine's sprite component: the sprite an entity shows (through its ETransform), its tint (one stable
// colour, assignments copy into it) and its blend mode.
package com.talvolio.firefly.graphics.sprite

import com.talvolio.firefly.entity.EComponent
import com.talvolio.firefly.entity.EComponentType
import com.talvolio.firefly.entity.property.FloatPropertyRef
import com.talvolio.firefly.entity.property.IntPropertyRef
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.util.graphics.RGBColor

class ESprite : EComponent() {

    val ff_Sprite = SpriteRef()
    var ff_Tint: RGBColor = RGBColor(1f, 1f, 1f, 1f)
        set(value) { field(value) }
    var ff_Blend: BlendMode = BlendMode.NORMAL_ALPHA

    object Property {
        val SPRITE_REFERENCE = IntPropertyRef(ESprite, { it.ff_Sprite.spriteId }, { c, v -> c.ff_Sprite.spriteId = v })
        val TINT_ALPHA = FloatPropertyRef(ESprite, { it.ff_Tint.a }, { c, v -> c.ff_Tint.a = v })
    }

    companion object : EComponentType<ESprite>() {
        override fun createEmpty() = ESprite()
    }
}
