/*
 * Lists six colour batches, each holding the name of one game tileset component.
 */
package com.talvolio.microdash

import com.talvolio.microdash.Components.*

enum class Batch(
    val gameTileSet: String
) {
    // gameTileSet stores the constant's name string, and these entries run in a different order
    // from the tilesets in Components, so the two ordinals do not line up.
    RED_BATCH(GAME_TILESET_RED.name), PURPLE_BATCH(GAME_TILESET_PURPLE.name), ORANGE_BATCH(GAME_TILESET_ORANGE.name), BLU_BATCH(GAME_TILESET_BLU.name), GREEN_BATCH(GAME_TILESET_GREEN.name), YELLOW_BATCH(GAME_TILESET_YELLOW.name)
}
