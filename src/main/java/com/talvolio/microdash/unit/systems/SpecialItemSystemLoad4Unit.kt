package com.talvolio.microdash.unit.systems

import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem

// NOTE: SPECIAL WALLS ################################################################
internal object SpecialItemSystemLoad4Unit : (EUnit) -> Unit {
    /**
     * Tags the unit SPECIAL_ITEM_WALL_H. Its dispose goes to SpecialItemSystem.deleteUnit, like
     * every other special wall unit.
     */
    override fun invoke(unit: EUnit) {
        unit.type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_H
        unit.dispose = SpecialItemSystem::deleteUnit
    }
}
