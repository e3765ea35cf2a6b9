/*
 * Adapts NanoSystem.control to a function type that takes an index and an EUnit component.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.microdash.unit.EUnit

internal object NanoSystemControlReference : ((Int, EUnit) -> Unit) {
    override fun invoke(index: Int, control: EUnit) {
        NanoSystem.control(index, control)
    }
}
