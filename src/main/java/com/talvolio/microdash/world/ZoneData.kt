/*
 * Describes one zone: size, speed, tile set, growth and scan tuning, portals, secrets and map
 * rows. ZoneState turns each map entry into a unit type by matching its code, falling back to
 * SOLID_WALL.
 */
package com.talvolio.microdash.world

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType

/**
 * Unknown JSON fields are ignored; width, height and dark default to -1, and initCamera to the
 * text "0,0".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ZoneData(
        val name: String = "",
        val width: Int = -1,
        val height: Int = -1,
        val speed: Speed = Speed.NORMAL,
        val tileSet: TileSet = TileSet.RED,
        val magicWallTime: Int = 20,
        val amoebaGrowFactor: Int = 10,
        val amoebaGrowAcc: Int = 100,
        val amoebaGrowLimit: Int = 100,
        val slimeGrowFactor: Int = 5,
        val lavaGrowFactor: Int = 5,
        val lavaGrowLimit: Int = 100,
        val bugScanDistance: Int = 10,
        val spiderScanDistance: Int = 10,
        val ghostMetamorphosis: List<MDUnitType> = listOf(MDUnitType.SPACE),
        val dark: Int = -1,
        val spherical: Boolean = false,
        val portals: Array<PortalData> = emptyArray(),
        val secrets: Array<SecretData> = emptyArray(),
        val map: Array<String> = emptyArray(),
        val initCamera: String = "0,0"
)
