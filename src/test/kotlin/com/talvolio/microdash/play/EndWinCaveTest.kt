package com.talvolio.microdash.play

import com.fasterxml.jackson.databind.ObjectMapper
import com.talvolio.firefly.external.FFInput.ButtonType
import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.RIGHT
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Walking helpers shared by the End* tests. */
internal object EndPlay {
    /** Holds [dir] until the Nano has stepped [cells] cells (or stops being alive), then lets go. */
    fun walk(dir: ButtonType, cells: Int = 1) {
        Harness.keys.held += dir
        repeat(cells) {
            val x = NanoSystem.playerPositionX
            val y = NanoSystem.playerPositionY
            Harness.stepUntil(600) { NanoSystem.playerPositionX != x || NanoSystem.playerPositionY != y || !NanoSystem.alive }
        }
        Harness.keys.held -= dir
        Harness.step()
    }

    fun save() = ObjectMapper().readTree(Harness.readSave())

    /** Writes a save whose slot 1 holds player "A" with the [game1] fields. */
    fun writeSave(game1: String) = Harness.writeSave("{\"game1\":{\"slot\":1,\"playerName\":\"A\",$game1}}")

    /** A worldData entry for [name] with its current cave [cave] (0-based) and [caves] records. */
    fun world(name: String, cave: Int, caves: String = "") =
        "\"$name\":{\"worldName\":\"$name\",\"currentCave\":$cave,\"cavesData\":{$caves}}"

    /** Game fields: current world [name] with its current cave [cave] and [caves], then [others]. */
    fun inCave(name: String, cave: Int, caves: String = "", others: String = "") =
        "\"currentWorld\":\"$name\",\"worldData\":{${world(name, cave, caves)}$others}"

    /** Two opals won in Cave 3 of world 1: they unlock world 2 and Cave 6. */
    const val CAVE3_OPALS = "\"Cave 3\":{\"caveName\":\"Cave 3\",\"score\":100,\"opals\":2}"

    /** Slot 1 in world 2 at "Round Cave", with world 2 unlocked. */
    val roundCave = inCave("Deep Caves", 1, others = "," + world("First Caves", 2, CAVE3_OPALS))
}

class EndWinCaveTest {
    // Job 33: winning Cave 1 counts the remaining time into the score (+5 a second), saves the
    // records and currentCave, and opens the cave selection on Cave 2 (a DOWN tapped in play
    // does not move it, issue 16).
    @Test
    fun winCave() {
        Harness.start()
        Harness.enterCave(0, 0)
        Harness.keys.tap(DOWN)
        EndPlay.walk(RIGHT, 6)
        assertEquals(30, PlaySystem.playState.caveScore)
        holdUntil(RIGHT) { Harness.hasText("BEST SCORE") }
        val world = EndPlay.save()["game1"]["worldData"]["First Caves"]
        assertEquals(1, world["currentCave"].asInt())
        val cave = world["cavesData"]["Cave 1"]
        val (score, left) = cave["score"].asInt() to 60 - cave["time"].asInt()
        // +5 a second left (the best time is the elapsed one); the header's own 1 Hz clock still
        // runs during the count and may take one of those seconds
        assertTrue(left in 50..59 && (score == 30 + 5 * left || score == 25 + 5 * left), "score $score, $left s left")
        assertEquals(0, cave["opals"].asInt())
        assertTrue(Harness.hasText("BEST SCORE......" + "$score".padStart(5, '.')))
        Harness.press(ENTER)
        Harness.stepUntil { NanoSystem.alive }
        assertEquals("Cave 2", PlaySystem.playState.cave.caveName)
    }
}
