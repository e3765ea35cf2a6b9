// Stand-in for the engine's animation base: a registry-held component (one name namespace over all animation sub types)
// that AnimationSystem advances while it is active. Activation restarts it from the beginning, deactivation freezes it.
// A finished non-looping animation shows its end, restores its start if ff_ResetOnFinish, turns inactive and then calls
// ff_Callback. Animations bound to entities write to every attached entity.
package com.talvolio.firefly.physics.animation

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.component.ComponentRegistry
import com.talvolio.firefly.component.SystemComponent
import java.util.BitSet

abstract class Animation : SystemComponent() {

    var ff_Looping: Boolean = false
    var ff_ResetOnFinish: Boolean = true
    var ff_Callback: (() -> Unit)? = null

    /** Indices of the entities this animation writes to. */
    internal val entities = BitSet()

    /** Milliseconds into the current cycle. */
    protected var elapsed: Long = 0
        private set
    /** Cycles completed since the start. */
    protected var loops: Long = 0
        private set

    /** Back to the beginning; the next activation or update starts from there. */
    open fun reset() {
        elapsed = 0
        loops = 0
    }

    /** The length of one cycle in milliseconds. */
    protected abstract fun cycleLength(): Long
    /** Writes the value at the current time to every target. */
    protected abstract fun show()
    /** Writes the value at the current time to one newly attached entity. */
    protected open fun showTo(entityIndex: Int) = show()
    /** Writes the end value of a finished run. */
    protected abstract fun showEnd()
    /** Writes the value from before the run (ff_ResetOnFinish). */
    protected abstract fun restore()
    /** Called on activation, before the first value is shown. */
    protected open fun begin() {}
    protected open fun attached(entityIndex: Int) {}
    protected open fun detached(entityIndex: Int) {}

    internal fun attach(entityIndex: Int) {
        if (entityIndex < 0 || entities[entityIndex]) return
        entities.set(entityIndex)
        attached(entityIndex)
        if (isActive) showTo(entityIndex)
    }

    internal fun detach(entityIndex: Int) {
        if (entityIndex < 0 || !entities[entityIndex]) return
        entities.clear(entityIndex)
        detached(entityIndex)
    }

    internal fun update(elapsedMs: Long) {
        elapsed += elapsedMs
        val length = cycleLength()
        if (elapsed >= length) {
            if (!ff_Looping) return finish()
            if (length > 0) {
                loops += elapsed / length
                elapsed %= length
            } else {
                loops++
                elapsed = 0
            }
        }
        show()
    }

    private fun finish() {
        showEnd()
        if (ff_ResetOnFinish) restore()
        FFContext.deactivate(this)
        ff_Callback?.invoke()
    }

    override fun onActivate() {
        reset()
        begin()
        show()
    }

    override fun onDelete() {
        entities.clear()
    }

    companion object : ComponentRegistry<Animation>()
}
