// Stand-in for the engine's simple controller: runs its control expression, given the owning entity's index (or -1),
// `ff_UpdateResolution` times per second, or every frame step when the resolution is not set.
package com.talvolio.firefly.control

import com.talvolio.firefly.system.component.SystemComponentSubType

class SimpleController : Controller() {

    var ff_UpdateResolution: Float = 0f
    var ff_ControlExpr: (Int) -> Unit = {}
    internal var ownerIndex = -1
    private var elapsed = 0f

    override fun onActivate() {
        elapsed = 0f
        super.onActivate()
    }

    override fun step(elapsedMs: Long) {
        if (ff_UpdateResolution <= 0f) return ff_ControlExpr(ownerIndex)
        elapsed += elapsedMs
        val interval = 1000f / ff_UpdateResolution
        if (elapsed >= interval) {
            elapsed = 0f
            ff_ControlExpr(ownerIndex)
        }
    }

    companion object : SystemComponentSubType<Controller, SimpleController>(Controller, SimpleController::class.java) {
        override fun createEmpty() = SimpleController()
    }
}
