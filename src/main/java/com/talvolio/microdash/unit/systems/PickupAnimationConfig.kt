/*
 * Sets the pickup's animation to the one whose id SpecialItemSystem.bigDiamondAnimId holds.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.physics.animation.entity.EAnimation

internal object PickupAnimationConfig : (EAnimation) -> Unit {
    override fun invoke( animation: EAnimation ) {
        animation.ff_WithAnimation( SpecialItemSystem.bigDiamondAnimId )
    }
}
