package com.talvolio.microdash.world

import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType

/**
 * Unless supplied, mapState holds one type per zone.map entry, in the same order.
 */
class ZoneState(
        val world: WorldData,
        val cave: CaveData,
        val zone: ZoneData,
        // unknown map codes fall back to solid wall
        var mapState: Array<MDUnitType> =  Array(zone.map.size) { i ->
            MDUnitType.values().find { it.code == zone.map[i] } ?: MDUnitType.SOLID_WALL
        }
)
