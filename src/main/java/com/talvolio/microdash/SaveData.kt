/*
 * Top-level save record: one Settings object plus four GameData slots, all defaulted.
 */
package com.talvolio.microdash

class SaveData(
    val settings: Settings = Settings(),
    var game1: GameData = GameData(),
    var game2: GameData = GameData(),
    var game3: GameData = GameData(),
    var game4: GameData = GameData()
)
