/*
 * Writes two used slots, loads each through the slot screen and checks the loaded player and the
 * world texts shown. BOB saved Deep Caves as his world; ANNA saved none.
 */
package com.talvolio.microdash.save

import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.*
import com.talvolio.microdash.Harness.hasText
import com.talvolio.microdash.Harness.press
import com.talvolio.microdash.Harness.texts
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class LoadGameTest {

    // Job 7: ENTER on a used slot loads it and opens its saved world, or the first world when none was saved.
    @Test
    fun `load a saved game`() {
        writeGames(
            game(1, "ANNA"),
            game(2, "BOB", world("First Caves", 2, SaveCaveData("Cave 3", 50, 2)),
                world("Deep Caves", 0, SaveCaveData("Dark Cave", 40)), currentWorld = "Deep Caves"))
        Harness.start()
        // ENTER opens the slots, RIGHT selects slot 2, ENTER loads BOB.
        press(ENTER, RIGHT, ENTER)
        assertEquals("BOB", GameState.currentGame.playerName)
        // Dark Cave is one of the two Deep Caves caves with a record, giving 1/2; the 50 from
        // First Caves is not counted here.
        assertTrue(hasText("DEEP CAVES") && hasText("CAVES WON........1/2") && hasText("BEST SCORE........40"), "${texts()}")
        // QUIT returns to the slots and LEFT selects slot 1.
        press(QUIT, LEFT, ENTER)
        assertEquals("ANNA", GameState.currentGame.playerName)
        assertTrue(hasText("FIRST CAVES") && hasText("CAVES WON........0/6"), "${texts()}")
    }
}
