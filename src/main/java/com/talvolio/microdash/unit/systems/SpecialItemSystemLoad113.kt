package com.talvolio.microdash.unit.systems

import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType

// Configures the north arrow unit
internal object SpecialItemSystemLoad113
    : ((EUnit) -> Unit) by { u ->
        u.type = MDUnitType.ARROW_NORTH
        // Disposal only deletes the unit; no collect action is set.
        u.dispose = SpecialItemSystem::deleteUnit
    }
