/*
 * Runs two ordered tests on one running game: only the first starts it, and the second carries on
 * from the screen and selection the first leaves. Each test checks the screen texts, then reads
 * the save file back through saved(). openEditGames reaches the slot list from the main menu or
 * from Options.
 */
package com.talvolio.microdash.save

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.*
import com.talvolio.microdash.Harness.hasText
import com.talvolio.microdash.Harness.press
import com.talvolio.microdash.Harness.texts
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import java.lang.reflect.Proxy

/** A scenario in order: rename slot 1, then delete slot 2, both through Options → EDIT GAMES. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class EditGamesTest {

    // Job 8: rename a used slot; 17 picks keep 16 characters, the last pick overwriting the last one.
    @Test
    @Order(1)
    fun `rename a saved game`() {
        writeGames(game(1, "ANNA", world("First Caves", 0, SaveCaveData("Cave 1", 70))), game(2, "BOB"))
        Harness.start()
        // Installed after start: every Boolean-returning Graphics method answers false, every
        // other one null.
        Gdx.graphics = Proxy.newProxyInstance(Graphics::class.java.classLoader, arrayOf(Graphics::class.java)) { _, m, _ ->
            if (m.returnType == java.lang.Boolean.TYPE) false else null
        } as Graphics
        openEditGames()
        press(ENTER)
        assertTrue(hasText("EDIT NAME") && hasText("DELETE GAME"), "${texts()}")
        press(ENTER)
        assertTrue(hasText("ENTER NAME") && "ANNA" in texts(), "${texts()}")
        // Sixteen ENTERs on the grid's first letter give sixteen A's.
        repeat(16) { press(ENTER) }
        // RIGHT, ENTER picks B onto the full name, so the 16th A becomes B; DOWN four times then
        // RIGHT, ENTER confirms, as in the new-game tests.
        press(RIGHT, ENTER, DOWN, DOWN, DOWN, DOWN, RIGHT, ENTER)
        assertTrue(hasText("EDIT GAMES") && !hasText("ENTER NAME"), "${texts()}")
        with(saved().game1) {
            assertEquals("A".repeat(15) + "B", playerName)
            // The score 70 of Cave 1 outlives the rename, so renaming keeps the world records.
            assertEquals(70, worldData["First Caves"]!!.cavesData["Cave 1"]!!.score)
        }
        openEditGames()
        assertTrue("A".repeat(15) + "B" in texts(), "${texts()}")
    }

    // Job 9: delete a used slot: it is reset, saved and shown EMPTY; ENTER on an empty slot does nothing.
    @Test
    @Order(2)
    fun `delete a saved game`() {
        // From slot 1 on the list, RIGHT selects slot 2, ENTER opens its menu, DOWN moves to
        // DELETE GAME and ENTER deletes.
        press(RIGHT, ENTER, DOWN, ENTER)
        // Slots 2, 3 and 4 now show EMPTY.
        assertEquals(3, texts().count { it == "EMPTY" }, "${texts()}")
        with(saved().game2) {
            // The reset slot keeps its number 2 and gets 3 lives and the name "[[NO_NAME]]".
            assertEquals(listOf("[[NO_NAME]]", 2, 3), listOf(playerName, slot, lives))
        }
        assertEquals("A".repeat(15) + "B", saved().game1.playerName)
        press(ENTER)
        assertFalse(hasText("EDIT NAME"), "${texts()}")
    }

    private fun openEditGames() {
        // The menu step runs only while the main menu shows PLAY; after a rename the screen is
        // already in Options.
        if (hasText("PLAY")) press(DOWN, DOWN, ENTER)
        press(DOWN, DOWN, DOWN, ENTER)
        assertTrue(hasText("EMPTY"), "${texts()}")
    }
}
