/*
 * Calls NanoSystem.aliveAction and serves as NanoSystemOutProperty's timeline callback, the same
 * as NanoSystemAliveActionReference.
 */
package com.talvolio.microdash.unit.systems

internal object NanoSystemOutAliveReference : () -> Unit {
    override fun invoke() {
        NanoSystem.aliveAction()
    }
}
