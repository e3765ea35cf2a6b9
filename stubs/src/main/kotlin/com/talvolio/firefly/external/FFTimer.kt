// Stand-in for the engine's timer contract: the time since start and update schedulers that are due at their rate.
package com.talvolio.firefly.external

interface FFTimer {
    /** Milliseconds since start. */
    val time: Long

    /** A scheduler due `fps` times per second. */
    fun createUpdateScheduler(fps: Float): UpdateScheduler

    interface UpdateScheduler {
        /** The same answer for every caller within one frame step. */
        fun needsUpdate(): Boolean
    }
}
