/*
 * Wraps a NanoSystem as an (Int, Int) function that forwards both arguments to hitAction.
 */
package com.talvolio.microdash.unit.systems

internal class HitActionReference(private val system: NanoSystem) : (Int, Int) -> Unit {
    override fun invoke(first: Int, second: Int) {
        system.hitAction(first, second)
    }
}
