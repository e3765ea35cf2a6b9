package com.talvolio.microdash.unit.systems

import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem

internal object SpecialItemWallVUnit : (EUnit) -> Unit {

    override operator fun invoke(it: EUnit) {
        it.type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_V
        // Removal of this unit always goes through SpecialItemSystem.deleteUnit.
        it.dispose = SpecialItemSystem::deleteUnit
    }
}
