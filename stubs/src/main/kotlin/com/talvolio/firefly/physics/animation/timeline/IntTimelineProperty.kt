// Stand-in for the engine's int timeline: shows each frame of ff_Timeline for its ff_Interval and writes the frame's
// value to the int property (ff_PropertyRef) of every attached entity. On reset after finishing, each entity gets back
// the value it had when the run started (or the first frame's value).
package com.talvolio.firefly.physics.animation.timeline

import com.talvolio.firefly.entity.property.IntPropertyRef
import com.talvolio.firefly.physics.animation.Animation
import com.talvolio.firefly.system.component.SystemComponentSubType

open class IntTimelineProperty : Animation() {

    var ff_Timeline: Array<out Frame.IntFrame> = emptyArray()
    var ff_PropertyRef: IntPropertyRef<*>? = null

    private val before = HashMap<Int, Int>()

    private fun frameValue(): Int? {
        var t = elapsed
        for (frame in ff_Timeline) {
            if (t < frame.ff_Interval) return frame.value
            t -= frame.ff_Interval
        }
        return ff_Timeline.lastOrNull()?.value
    }

    private fun write(value: Int?) {
        val ref = ff_PropertyRef ?: return
        if (value == null) return
        var i = entities.nextSetBit(0)
        while (i >= 0) {
            ref.set(i, value)
            i = entities.nextSetBit(i + 1)
        }
    }

    private fun remember(entityIndex: Int) {
        ff_PropertyRef?.get(entityIndex)?.let { before[entityIndex] = it }
    }

    override fun cycleLength() = ff_Timeline.sumOf { it.ff_Interval }
    override fun show() = write(frameValue())
    override fun showTo(entityIndex: Int) {
        val value = frameValue() ?: return
        ff_PropertyRef?.set(entityIndex, value)
    }
    override fun showEnd() = write(ff_Timeline.lastOrNull()?.value)

    override fun restore() {
        val ref = ff_PropertyRef ?: return
        val first = ff_Timeline.firstOrNull()?.value
        var i = entities.nextSetBit(0)
        while (i >= 0) {
            (before[i] ?: first)?.let { ref.set(i, it) }
            i = entities.nextSetBit(i + 1)
        }
    }

    override fun begin() {
        before.clear()
        var i = entities.nextSetBit(0)
        while (i >= 0) {
            remember(i)
            i = entities.nextSetBit(i + 1)
        }
    }

    override fun attached(entityIndex: Int) {
        if (isActive) remember(entityIndex)
    }

    override fun detached(entityIndex: Int) {
        before.remove(entityIndex)
    }

    override fun onDelete() {
        super.onDelete()
        before.clear()
    }

    companion object : SystemComponentSubType<Animation, IntTimelineProperty>(Animation, IntTimelineProperty::class.java) {
        override fun createEmpty() = IntTimelineProperty()
    }
}
