package com.talvolio.microdash.play

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.external.FFInput.ButtonType
import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.microdash.Components
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils

// Helpers shared by the play tests.

/**
 * Boots with a save whose slot 1 ("A", 9 lives) holds 30 points and 2 opals in world 1, which unlocks cave 2, cave 6
 * and world 2 (the other slots hold names, so Harness.enterCave loads slot 1), then enters the cave.
 */
internal fun enter(world: Int, cave: Int) {
    val others = (2..4).joinToString("") { ""","game$it":{"slot":$it,"playerName":"X"}""" }
    Harness.writeSave("""{"game1":{"slot":1,"lives":9,"playerName":"A","currentWorld":"First Caves","worldData":
        {"First Caves":{"worldName":"First Caves","currentCave":0,"cavesData":{"Cave 1":{"caveName":"Cave 1",
        "score":30,"opals":2}}}}}$others}""")
    Harness.start()
    Harness.enterCave(world, cave)
}

internal fun typeAt(x: Int, y: Int): MDUnitType = FFContext[PlayUtils.getEntityId(x, y), EUnit].type
internal fun nanoAt() = NanoSystem.playerPositionX to NanoSystem.playerPositionY
internal fun lives() = PlaySystem.playState.lives

/** The cells of the play grid whose unit type matches [p]. */
internal fun cells(p: (MDUnitType) -> Boolean): List<Pair<Int, Int>> {
    val grid = FFContext[TileGrid, Components.PLAY_TILE_GRID]
    return (0 until grid.ff_GridHeight).flatMap { y -> (0 until grid.ff_GridWidth).map { it to y } }
        .filter { p(typeAt(it.first, it.second)) }
}

/** Holds [buttons] until [done] (within [maxFrames]), then lets go. */
internal fun holdUntil(vararg buttons: ButtonType, maxFrames: Int = 3000, done: () -> Boolean) {
    Harness.keys.held += buttons
    Harness.stepUntil(maxFrames, done)
    Harness.keys.held -= buttons.toSet()
    Harness.step()
}

private fun ahead(dir: ButtonType, n: Int) = when (dir) {
    LEFT -> -n to 0
    RIGHT -> n to 0
    UP -> 0 to -n
    else -> 0 to n
}.let { (dx, dy) -> NanoSystem.playerPositionX + dx to NanoSystem.playerPositionY + dy }

/** Holds [dir] until the Nano has walked [n] cells that way. */
internal fun walk(dir: ButtonType, n: Int = 1) {
    val target = ahead(dir, n)
    holdUntil(dir) { nanoAt() == target }
}

/** Holds SPACE and [dir] until the next cell that way has changed: the Nano digs or grabs without moving. */
internal fun dig(dir: ButtonType) {
    val (x, y) = ahead(dir, 1)
    val before = typeAt(x, y)
    holdUntil(FIRE_1, dir) { typeAt(x, y) != before }
}
