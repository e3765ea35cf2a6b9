/*
 * Six tile color sets chosen by WorldData and ZoneData, both defaulting to RED.
 */
package com.talvolio.microdash.world

enum class TileSet {
    RED, PURPLE, ORANGE, YELLOW, GREEN, BLU
}
