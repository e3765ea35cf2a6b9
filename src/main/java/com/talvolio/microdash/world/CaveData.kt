/*
 * Holds one cave's settings for Jackson to read: its name, unlock requirements, needed diamonds
 * and emeralds, time, per-item scores and zones. Every parameter has a default, and ignoreUnknown
 * makes Jackson skip input properties with no matching field instead of failing.
 */
package com.talvolio.microdash.world

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class CaveData(
    val caveName : String                   = "",
    val unlockScore : Int                   = 0,
    val unlockOpals : Int                   = 0,
    val numberOfOpals : Int                 = 0,
    val neededDiamonds : Int                = 0,
    val neededEmeralds : Int                = 0,
    val bonusLiveScore : Int                = -1,
    val time : Int                          = -1,
    val diamondScore : Int                  = 10,
    val emeraldScore : Int                  = 20,
    val opalScore : Int                     = 100,
    val doorUnlockScore : Int               = 100,
    val zones : Array<ZoneData>             = emptyArray()
)
