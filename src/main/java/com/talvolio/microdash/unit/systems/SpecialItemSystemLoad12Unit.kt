package com.talvolio.microdash.unit.systems

import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType

/**
 * Tags the unit as a south arrow and hands its disposal to SpecialItemSystem.deleteUnit.
 */
internal object SpecialItemSystemLoad12Unit : (EUnit) -> Unit {
    override fun invoke(unit: EUnit) {
        unit.type = MDUnitType.ARROW_SOUTH
        unit.dispose = SpecialItemSystem::deleteUnit
    }
}
