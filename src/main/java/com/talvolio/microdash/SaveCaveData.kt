/*
 * Save record for one cave: score and opals start at 0, and time starts at -1.
 */
package com.talvolio.microdash

class SaveCaveData(
    val caveName: String,
    var score: Int = 0,
    var opals: Int = 0,
    var time: Int = -1
)
