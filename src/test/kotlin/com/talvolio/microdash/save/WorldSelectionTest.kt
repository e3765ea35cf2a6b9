/*
 * Walks the world carousel for two saved games. ANNA, with one opal, cannot enter Deep Caves,
 * while BOB, with two, enters it and has the world saved as current. slide presses a direction and
 * then runs 60 steps before the texts are checked.
 */
package com.talvolio.microdash.save

import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.*
import com.talvolio.microdash.Harness.hasText
import com.talvolio.microdash.Harness.press
import com.talvolio.microdash.Harness.texts
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class WorldSelectionTest {

    // Job 11: progress of an open world; world 2 locked with 1 opal (ENTER does nothing), open with 2 and entered.
    @Test
    fun `browse worlds, unlock by opals`() {
        writeGames(
            game(1, "ANNA", world("First Caves", 0, SaveCaveData("Cave 1", 120), SaveCaveData("Cave 3", 0, 1))),
            game(2, "BOB", world("First Caves", 2, SaveCaveData("Cave 3", 200, 2))))
        Harness.start()
        press(ENTER, ENTER)
        assertTrue(hasText("FIRST CAVES") && hasText("LEARN THE WAYS OF THE CAVES"), "${texts()}")
        // Only Cave 1 has a score, so 1 of 6 caves is won, and its 120 is the best score; ANNA's
        // one opal is counted out of 4.
        assertTrue(hasText("CAVES WON........1/6\n\nOPALS FOUND......1/4\n\nBEST SCORE.......120"), "${texts()}")
        slide(RIGHT)
        assertTrue(hasText("DEEP CAVES") && hasText("OPALS TO UNLOCK.....2\n\nCAVES...............2"), "${texts()}")
        press(ENTER)
        assertTrue(hasText("DEEP CAVES") && hasText("OPALS TO UNLOCK"), "${texts()}")
        // The refused ENTER leaves the current world at its default.
        assertEquals("[[NO_NAME]]", GameState.currentGame.currentWorld)
        slide(LEFT)
        assertTrue(hasText("FIRST CAVES"), "${texts()}")
        // QUIT returns to the slots, RIGHT and ENTER load BOB, whose save has no current world, so
        // the carousel starts at First Caves again.
        press(QUIT, RIGHT, ENTER)
        slide(RIGHT)
        assertTrue(hasText("DEEP CAVES") && hasText("CAVES WON........0/2\n\nOPALS FOUND......0/0"), "${texts()}")
        press(ENTER)
        assertTrue(hasText("DARK") && hasText("BEST SCORE"), "${texts()}")
        // Entering the world writes it to slot 2 in the save file.
        assertEquals("Deep Caves", saved().game2.currentWorld)
    }

    private fun slide(direction: com.talvolio.firefly.external.FFInput.ButtonType) {
        press(direction)
        Harness.step(60)
    }
}
