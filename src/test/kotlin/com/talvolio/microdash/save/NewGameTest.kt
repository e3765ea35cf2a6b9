package com.talvolio.microdash.save

import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.*
import com.talvolio.microdash.Harness.hasText
import com.talvolio.microdash.Harness.press
import com.talvolio.microdash.Harness.texts
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class NewGameTest {

    // Job 6: ENTER on an empty slot, pick A, L, M on the grid, 'l' deletes M, 'n' creates the game and opens the worlds.
    @Test
    fun `new game with a name`() {
        Harness.start()
        press(ENTER, ENTER)
        assertTrue(hasText("ENTER NAME"), "${texts()}")
        press(ENTER, DOWN, RIGHT, ENTER, RIGHT, ENTER)
        press(DOWN, DOWN, DOWN, ENTER, RIGHT, ENTER)
        assertTrue(hasText("FIRST CAVES"), "${texts()}")
        assertEquals(1, GameState.currentGame.slot)
        with(saved().game1) {
            assertEquals("AL", playerName)
            assertEquals(listOf(3, 0), listOf(lives, tries))
        }
        press(QUIT)
        assertTrue("AL" in texts() && "#000000 o000 C000 &03-00" in texts(), "${texts()}")
        assertEquals(3, texts().count { it == "EMPTY" })
    }
}

class NewGameEmptyNameTest {

    // Job 6: a new user goes straight down to 'n' and confirms without a character: the game starts with an empty name.
    @Test
    fun `new game with an empty name`() {
        Harness.start()
        press(ENTER, ENTER, DOWN, DOWN, DOWN, DOWN, RIGHT, ENTER)
        assertTrue(hasText("FIRST CAVES"), "${texts()}")
        assertEquals("", saved().game1.playerName)
        press(QUIT)
        assertEquals(3, texts().count { it == "EMPTY" }, "${texts()}")
        // the slot now counts as used: ENTER loads it instead of asking for a name
        press(ENTER)
        assertTrue(hasText("FIRST CAVES"), "${texts()}")
    }
}
