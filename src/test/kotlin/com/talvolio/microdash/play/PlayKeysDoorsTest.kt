/*
 * Walks the Nano through world 1 cave 3 in one test. It is first blocked at the blue door, then
 * walks along row 1 to take all four keys, then back along row 3 through the four doors. Score,
 * key flags and header glyph colours are checked at each stage, and finally that the red portal at
 * the end leaves the zone unchanged.
 */
package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.LEFT
import com.talvolio.firefly.external.FFInput.ButtonType.RIGHT
import com.talvolio.firefly.external.FFInput.ButtonType.UP
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayHeader
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PlayKeysDoorsTest {

    // Job 19 (world 1 cave 3): a door blocks without its key; the four keys colour their header glyphs; each door then
    // opens for 100 points and the keys are kept. Rule of job 20: the red portal does nothing without the red opal.
    @Test
    fun keysOpenDoors() {
        Harness.start()
        Harness.enterCave(0, 2)
        val play = PlaySystem.playState
        assertTrue(Harness.hasText("---"), "no time limit: ${Harness.texts()}")

        holdUntil(DOWN, maxFrames = 1500) { nanoAt() == 1 to 3 }
        holdUntil(RIGHT, maxFrames = 1500) { nanoAt() == 3 to 3 }
        // Holding RIGHT against the door for 40 frames must leave the Nano at (3,3).
        Harness.hold(40, RIGHT)
        assertEquals(3 to 3, nanoAt(), "the blue door blocks without the blue key")
        assertEquals(MDUnitType.DOOR_BLU, typeAt(4, 3))

        holdUntil(LEFT, maxFrames = 1500) { nanoAt() == 1 to 3 }
        holdUntil(UP, maxFrames = 1500) { nanoAt() == 1 to 1 }
        holdUntil(RIGHT, maxFrames = 1500) { nanoAt() == 9 to 1 }
        assertTrue(play.collectedKeyBlu && play.collectedKeyRed && play.collectedKeyGreen && play.collectedKeyWhite)
        // The keys add no score.
        assertEquals(0, play.caveScore)
        Harness.step(10)
        // Ten frames let the header recolour its key glyphs before they are compared.
        PlayHeader.Key.values().forEach { assertTrue(PlayKit.sameColor(it.collectedColor, it.color), "$it key glyph") }

        holdUntil(LEFT, maxFrames = 1500) { nanoAt() == 1 to 1 }
        holdUntil(DOWN, maxFrames = 1500) { nanoAt() == 1 to 3 }
        holdUntil(RIGHT, maxFrames = 1500) { nanoAt() == 14 to 3 }
        listOf(4, 7, 10, 13).forEach { assertEquals(MDUnitType.SPACE, typeAt(it, 3)) }
        // 430: each of the four doors adds 100, plus three 10-point pickups along row 3.
        assertEquals(4 * 100 + 3 * 10, play.caveScore)
        assertTrue(play.collectedKeyBlu && play.collectedKeyRed && play.collectedKeyGreen && play.collectedKeyWhite)
        PlayHeader.Key.values().forEach { assertTrue(PlayKit.sameColor(it.collectedColor, it.color), "$it key kept") }

        Harness.hold(40, DOWN)
        assertEquals(14 to 3, nanoAt(), "the red portal needs the red opal")
        // The Nano stays put and the zone is still main, so the portal did not fire.
        assertEquals("main", play.currentZone.zone.name)
    }
}
