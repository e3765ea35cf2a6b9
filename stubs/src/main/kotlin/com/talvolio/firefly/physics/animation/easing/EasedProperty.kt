// Stand-in for the engine's eased property: eases a float property (ff_PropertyRef) of every attached entity from
// ff_StartValue to ff_EndValue over ff_Duration milliseconds.
package com.talvolio.firefly.physics.animation.easing

import com.talvolio.firefly.entity.property.FloatPropertyRef
import com.talvolio.firefly.physics.animation.Animation
import com.talvolio.firefly.system.component.SystemComponentSubType
import com.talvolio.util.geom.Easing

class EasedProperty : Animation() {

    var ff_PropertyRef: FloatPropertyRef<*>? = null
    var ff_StartValue: Float = 0f
    var ff_EndValue: Float = 0f
    var ff_Duration: Long = 1000
    var ff_Easing: Easing.Type = Easing.Type.LINEAR
    /** When looping, every other cycle runs from the end back to the start. */
    var ff_InverseOnLoop: Boolean = false

    private fun current() = eased(ff_StartValue, ff_EndValue, ff_Easing, elapsed, ff_Duration, loops, ff_InverseOnLoop)

    private fun write(value: Float) {
        val ref = ff_PropertyRef ?: return
        var i = entities.nextSetBit(0)
        while (i >= 0) {
            ref.set(i, value)
            i = entities.nextSetBit(i + 1)
        }
    }

    override fun cycleLength() = ff_Duration
    override fun show() = write(current())
    override fun showTo(entityIndex: Int) { ff_PropertyRef?.set(entityIndex, current()) }
    override fun showEnd() = write(ff_EndValue)
    override fun restore() = write(ff_StartValue)

    companion object : SystemComponentSubType<Animation, EasedProperty>(Animation, EasedProperty::class.java) {
        override fun createEmpty() = EasedProperty()
    }
}
