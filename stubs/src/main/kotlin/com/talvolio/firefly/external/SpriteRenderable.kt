// Stand-in for the engine's sprite drawing data handed to RenderingSystem.renderSprite: a sprite id (a SpriteAsset
// instance id or a ProtoSprite's sprite id), its tint and its blend mode.
package com.talvolio.firefly.external

import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.util.graphics.RGBColor

class SpriteRenderable {
    var spriteId: Int = -1
    var tintColor: RGBColor = RGBColor(1f, 1f, 1f, 1f)
    var blendMode: BlendMode = BlendMode.NORMAL_ALPHA
}
