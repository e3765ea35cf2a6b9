/*
 * Save record for one world, with its caves keyed by name and the current cave defaulting to -1.
 */
package com.talvolio.microdash

class SaveWorldData(
    val worldName: String,
    var currentCave: Int = -1,
    val cavesData: MutableMap<String, SaveCaveData> = mutableMapOf()
)
