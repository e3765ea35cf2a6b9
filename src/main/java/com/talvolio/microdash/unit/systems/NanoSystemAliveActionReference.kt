/*
 * Wraps NanoSystem.aliveAction as a no-argument callback for NanoSystemExpToNanoProperty's
 * timeline.
 */
package com.talvolio.microdash.unit.systems

internal object NanoSystemAliveActionReference : () -> Unit {
    override fun invoke() {
        NanoSystem.aliveAction()
    }
}
