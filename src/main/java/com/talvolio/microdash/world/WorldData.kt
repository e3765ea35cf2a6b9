/*
 * Carries one world as read through Jackson: display text, an unlock count, a tile set, an icon
 * and its caves.
 */
package com.talvolio.microdash.world

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * JSON fields without a matching property are skipped instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WorldData(
        val version: String = "1.0",
        val pos: Int = 100,
        val worldName: String = "",
        val objective: String = "",
        val author: String = "",
        val url: String = "",
        val unlockOpals: Int = 0,
        val tileSet: TileSet = TileSet.RED,
        val icon: Array<String> = emptyArray(),
        val caves: Array<CaveData> = emptyArray()
)
