// Stand-in for the engine's eased value: an eased float bound to no entity; it keeps the current value in `value` and
// writes it through ff_PropertyAccessor on every update.
package com.talvolio.firefly.physics.animation.easing

import com.talvolio.firefly.entity.property.FloatPropertyAccessor
import com.talvolio.firefly.physics.animation.Animation
import com.talvolio.firefly.system.component.SystemComponentSubType
import com.talvolio.util.geom.Easing

class EasedValue : Animation() {

    var ff_StartValue: Number = 0f
    var ff_EndValue: Number = 0f
    var ff_Duration: Long = 1000
    var ff_Easing: Easing.Type = Easing.Type.LINEAR
    /** When looping, every other cycle runs from the end back to the start. */
    var ff_InverseOnLoop: Boolean = false
    var ff_PropertyAccessor: FloatPropertyAccessor? = null

    var value: Float = 0f
        private set

    private fun write(v: Float) {
        value = v
        ff_PropertyAccessor?.set(v)
    }

    override fun cycleLength() = ff_Duration
    override fun show() =
        write(eased(ff_StartValue.toFloat(), ff_EndValue.toFloat(), ff_Easing, elapsed, ff_Duration, loops, ff_InverseOnLoop))
    override fun showEnd() = write(ff_EndValue.toFloat())
    override fun restore() = write(ff_StartValue.toFloat())

    companion object : SystemComponentSubType<Animation, EasedValue>(Animation, EasedValue::class.java) {
        override fun createEmpty() = EasedValue()
    }
}
