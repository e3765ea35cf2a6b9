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
        var due = false
        override fun needsUpdate() = due
    }

    override fun createUpdateScheduler(fps: Float): FFTimer.UpdateScheduler =
        Scheduler(fps).also { schedulers.add(it) }

    fun advance(elapsedMs: Long) {
        timeElapsed = elapsedMs.toFloat()
        time += elapsedMs
        for (s in schedulers) {
            // Due when the step crosses a multiple of the interval on this clock, so a scheduler and a controller of
            // a multiple rate (the header's 1 Hz clock read by its 10 Hz controller) are due on the same step.
            s.due = (time / s.interval).toLong() > ((time - elapsedMs) / s.interval).toLong()
        }
    }
}
