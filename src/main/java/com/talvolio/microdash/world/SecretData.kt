/*
 * Secret entry listed in ZoneData.secrets; numeric fields default to -1, unit to SPACE.
 */
package com.talvolio.microdash.world

import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType

class SecretData(
    val x: Int = -1,
    val y: Int = -1,
    val unit: MDUnitType = MDUnitType.SPACE,
    val spawn: Int = -1,
    val interval: Int = -1
)
