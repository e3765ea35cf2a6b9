package com.talvolio.microdash.unit.systems

import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem

internal object SpecialItemSystemLoad5Unit : (EUnit) -> Unit {
    override fun invoke(unit: EUnit) {
        // Tags the unit SPECIAL_ITEM_WALL_NORTH, with dispose going to
        // SpecialItemSystem.deleteUnit.
        unit.type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_NORTH
        unit.dispose = SpecialItemSystem::deleteUnit
    }
}
