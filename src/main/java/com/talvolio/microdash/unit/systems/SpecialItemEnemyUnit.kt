package com.talvolio.microdash.unit.systems

import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem

internal object SpecialItemEnemyUnit : (EUnit) -> Unit {

    override operator fun invoke(it: EUnit) {
        it.type = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_ENEMY
        // Disposal goes through SpecialItemSystem.deleteUnit, like the other special items.
        it.dispose = SpecialItemSystem::deleteUnit
    }
}
