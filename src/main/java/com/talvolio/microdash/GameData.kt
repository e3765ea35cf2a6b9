/*
 * Holds one save slot's progress: lives, tries, player, finished flag, current world and per-world
 * data.
 */
package com.talvolio.microdash

/**
 * batches has six flags, as many as Batch has entries, and LinkedHashMap keeps worlds in insertion
 * order.
 */
class GameData(
    val slot: Int = -1,
    var lives: Int = 3,
    var tries: Int = 0,
    var playerName: String = "[[NO_NAME]]",
    val batches: Array<Boolean> = arrayOf(false, false, false, false, false, false),
    var finished: Boolean = false,
    var currentWorld: String = "[[NO_NAME]]",
    val worldData: MutableMap<String, SaveWorldData> = LinkedHashMap()
)
