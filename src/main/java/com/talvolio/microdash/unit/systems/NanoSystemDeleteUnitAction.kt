/*
 * Callback for NanoSystemInDeleteProperty's timeline that calls NanoSystem.deleteUnit with both
 * arguments zero.
 */
package com.talvolio.microdash.unit.systems

internal object NanoSystemDeleteUnitAction : () -> Unit {
    override fun invoke() {
        NanoSystem.deleteUnit(0, 0)
    }
}
