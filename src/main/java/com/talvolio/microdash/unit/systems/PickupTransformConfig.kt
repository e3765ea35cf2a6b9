/*
 * Places the pickup in the PLAY_INFO view at x 90 and y 33 minus PlayInfo.yOffset, scaled to three
 * quarters on both axes.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.graphics.ETransform
import com.talvolio.microdash.Components
import com.talvolio.microdash.world.PlayInfo

internal object PickupTransformConfig : (ETransform) -> Unit {
    override fun invoke( transform: ETransform ) {
        transform.ff_View( Components.PLAY_INFO )
        transform.ff_Position( 90, 33 - PlayInfo.yOffset )
        transform.ff_Scale( 0.75f, 0.75f )
    }
}
