package com.talvolio.microdash.unit.systems

import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem

internal object SpecialItemArrowUnit : (EUnit) -> Unit {

    override operator fun invoke(it: EUnit) {
        // Typed ARROW_EAST, but disposed through SpecialItemSystem like the special items.
        it.type = MDUnitSystem.Companion.MDUnitType.ARROW_EAST
        it.dispose = SpecialItemSystem::deleteUnit
    }
}
