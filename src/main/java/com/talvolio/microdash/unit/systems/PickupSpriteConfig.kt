/*
 * Sets the pickup sprite to the BIG_DIAMOND_1 tile from the build action's generalTileSet and
 * turns off blending with BlendMode.NONE.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.sprite.ESprite

internal class PickupSpriteConfig( private val buildAction: PickupBuildAction ) : (ESprite) -> Unit {
    override fun invoke( sprite: ESprite ) {
        sprite.ff_Sprite( buildAction.generalTileSet.BIG_DIAMOND_1 )
        sprite.ff_Blend = BlendMode.NONE
    }
}
