// Stand-in for the engine's frame timer: advanced once per frame step with the elapsed milliseconds; each scheduler
// decides once per step whether it is due (no catch-up after a long step).
package com.talvolio.firefly.libgdx

import com.talvolio.firefly.external.FFTimer

object GDXTimer : FFTimer {

    /** Milliseconds since the previous frame step. */
    var timeElapsed: Float = 0f
        private set
    override var time: Long = 0L
        private set

    private val schedulers = ArrayList<Scheduler>()

    private class Scheduler(fps: Float) : FFTimer.UpdateScheduler {
        val interval = 1000f / fps
        var last = 0L
        var due = false
        override fun needsUpdate() = due
    }

    override fun createUpdateScheduler(fps: Float): FFTimer.UpdateScheduler =
        Scheduler(fps).also { it.last = time; schedulers.add(it) }

    fun advance(elapsedMs: Long) {
        timeElapsed = elapsedMs.toFloat()
        time += elapsedMs
        for (s in schedulers) {
            s.due = time - s.last >= s.interval
            if (s.due) s.last = time
        }
    }
}
