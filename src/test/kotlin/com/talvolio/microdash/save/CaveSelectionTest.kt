/*
 * Loads a saved game through the menus and checks the cave list of its world by its texts and
 * title tints, then enters a cave and reads the save file back. The save is written before
 * Harness.start so the game reads it at boot. title reads the tint of the CaveTitle entity at an
 * index, and a RED_4 tint marks the highlighted cave.
 */
package com.talvolio.microdash.save

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.microdash.*
import com.talvolio.microdash.Harness.hasText
import com.talvolio.microdash.Harness.press
import com.talvolio.microdash.Harness.texts
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class CaveSelectionTest {

    // Job 12: the list opens on the saved cave (Cave 6, locked by opals: not highlighted, ENTER does nothing); Cave 2
    // is open by the world score 30; entering it saves the selection and starts play.
    @Test
    fun `browse caves, unlock by score and opals, enter one`() {
        writeGames(game(1, "ANNA", world("First Caves", 5, SaveCaveData("Cave 1", 30), SaveCaveData("Cave 3", 0, 1)),
            currentWorld = "First Caves"))
        Harness.start()
        // ENTER opens the slot screen and ENTER again loads slot 1 into its saved world; the 30
        // steps come before ENTER opens the cave list.
        press(ENTER, ENTER)
        Harness.step(30)
        press(ENTER)
        // Each digit 1 to 6 must be a text of its own, so six caves are listed.
        assertTrue((1..6).all { "$it" in texts() }, "${texts()}")
        assertTrue(hasText("BEST SCORE.........30\nOPALS FOUND.........0"), "${texts()}")
        assertTrue(hasText("UNLOCK SCORE........0\nUNLOCK OPALS........2"), "${texts()}")
        assertFalse(hasText("UNLOCK SCORE.......30"), "${texts()}")
        assertFalse(title(5).isColor(Init.Colors.RED_4))
        press(ENTER)
        assertTrue(hasText("UNLOCK OPALS"), "${texts()}")
        // Four UPs from index 5 land on index 1 (5 − 4 = 1), which is Cave 2.
        press(UP, UP, UP, UP)
        assertTrue(title(1).isColor(Init.Colors.RED_4))
        press(ENTER)
        Harness.stepUntil { PlaySystem.playState.cave.caveName == "Cave 2" }
        // The stored index 1 is Cave 2, counted from 0.
        assertEquals(1, saved().game1.worldData["First Caves"]!!.currentCave)
    }

    private fun title(index: Int) = FFContext["CaveTitle$index", EText].ff_Tint
}
