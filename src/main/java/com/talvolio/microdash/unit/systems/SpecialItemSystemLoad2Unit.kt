package com.talvolio.microdash.unit.systems

import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType

/**
 * Tags the unit as a left wall item and hands its disposal to SpecialItemSystem.deleteUnit.
 */
internal object SpecialItemSystemLoad2Unit : (EUnit) -> Unit {
    override fun invoke(unit: EUnit) {
        unit.type = MDUnitType.SPECIAL_ITEM_WALL_LEFT
        unit.dispose = SpecialItemSystem::deleteUnit
    }
}
