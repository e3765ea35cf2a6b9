package com.talvolio.microdash.unit.systems

import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem

internal object SpecialItemSystemLoad3Unit : (EUnit) -> Unit {
    override fun invoke(unit: EUnit) {
        unit.type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_RIGHT
        // Disposal goes to SpecialItemSystem.deleteUnit, the same handler every special wall unit
        // here uses.
        unit.dispose = SpecialItemSystem::deleteUnit
    }
}
