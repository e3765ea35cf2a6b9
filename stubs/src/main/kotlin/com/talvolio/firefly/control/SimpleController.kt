// Stand-in for the engine's simple controller: runs its control expression, given the owning entity's index (or -1),
// `ff_UpdateResolution` times per second, or every frame step when the resolution is not set.
package com.talvolio.firefly.control

import com.talvolio.firefly.libgdx.GDXTimer
import com.talvolio.firefly.system.component.SystemComponentSubType

class SimpleController : Controller() {

    var ff_UpdateResolution: Float = 0f
    var ff_ControlExpr: (Int) -> Unit = {}
    internal var ownerIndex = -1

    override fun step(elapsedMs: Long) {
        if (ff_UpdateResolution <= 0f) return ff_ControlExpr(ownerIndex)
        val interval = 1000f / ff_UpdateResolution
        // On the timer's clock, like the update schedulers, so both are due on the same steps.
        if ((GDXTimer.time / interval).toLong() > ((GDXTimer.time - elapsedMs) / interval).toLong()) {
            ff_ControlExpr(ownerIndex)
        }
    }

    companion object : SystemComponentSubType<Controller, SimpleController>(Controller, SimpleController::class.java) {
        override fun createEmpty() = SimpleController()
    }
}
