/*
 * Sets up a pickup entity as it is built by applying the transform, sprite and animation
 * configurations in that order. The build action is passed on so the sprite step can reach its
 * tile set.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.physics.animation.entity.EAnimation

internal class PickupEntityConfig( private val buildAction: PickupBuildAction ) : (Entity) -> Unit {
    override fun invoke( entity: Entity ) {
        entity.ff_With( ETransform, PickupTransformConfig )
        entity.ff_With( ESprite, PickupSpriteConfig( buildAction ) )
        entity.ff_With( EAnimation, PickupAnimationConfig )
    }
}
