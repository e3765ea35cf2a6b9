/*
 * Opens the two Info pages from the main menu and checks which inputs move between them and back.
 * Info1 shows the legend of game objects with their texts, and Info2 shows the control rows and a
 * credit. onInfo1 and onInfo2 tell the pages apart by texts that only one of them shows, and by
 * the main menu being gone.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.FIRE_1
import com.talvolio.firefly.external.FFInput.ButtonType.QUIT
import com.talvolio.microdash.Harness
import com.talvolio.microdash.Harness.hasText
import com.talvolio.microdash.Harness.press
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class InfoTest {

    /**
     * Twenty names, each followed by its description; the '*' is part of the text as shown.
     */
    private val legend = listOf(
        "ROCK", "WATCH OUT ON FALLING STONES!", "WALL", "NO WAY*BUT YIELDS ON EXPLOSION",
        "MAGIC WALL", "TRANSFORM STONES WHEN ACTIVE", "SOLID WALL", "ADAMANT*HARDER THEN DIAMOND",
        "DIAMOND", "NICE AND SPARKLING*COLLECT THEM ALL", "EMERALD", "RARE AND VALUABLE*COLLECT THEM ALL",
        "OPAL", "OPEN PORTALS AND UNLOCK CAVES", "PORTAL", "THE DOOR TO OTHER DIMENSIONS",
        "KEY", "OPEN LOCKED DOORS", "DOOR", "THE WAY IS BARRED",
        "BUG", "HARMLESS BUT STOIC LIKE ROCK", "FIREFLY", "HIGHLY REACTIVE AND EXPLOSIVE",
        "BUTTERFLY", "EXPLODE LIKE DIAMOND", "SPIDER", "SPAWN BY ROCK HIT*EXPLODE LIKE EMERALD",
        "GHOST", "TAKE CARE*EXPLODE LIKE MAGIC", "AMOEBA", "GROWING TO STONE*OR TO DIAMOND WHEN TRAPPED",
        "LAVA", "ATTENTION HOT AND GROWING UNFOLDED", "SLIME", "DANGEROUS AND GROWING IN SPACE",
        "ARROW", "GO WITH THE FLOW*OR STUCK", "BOMB", "PICKUP*PLACE*RUN",
    )
    /**
     * One row per control, plus the credit heading; these rows are matched with hasText, unlike
     * the legend's exact texts.
     */
    private val controls = listOf(
        "UP................W:ARROW UP.....GAMEPAD.........UP", "SET BOMB..........RIGHT ALT......GAMEPAD..........A",
        "SELECT:GRAB.......SPACE..........GAMEPAD..........B", "BACK:PAUSE........ESCAPE.........GAMEPAD.....SELECT",
        "PROGRAMMING",
    )

    /**
     * Info1 shows every legend text and no SET BOMB row.
     */
    private fun onInfo1() = legend.all { it in Harness.texts() } && !onMainMenu() && !hasText("SET BOMB")
    /**
     * Info2 shows every control row, and a missing ROCK proves Info1 has gone.
     */
    private fun onInfo2() = controls.all { hasText(it) } && !onMainMenu() && "ROCK" !in Harness.texts()

    @Test
    fun `pages through the legend and the controls`() {
        // Job 3: Info1 (20 icons with texts, one colour) and Info2 (controls, credits); SPACE forward, ESC back,
        // ENTER ignored
        Harness.start()
        // DOWN selects INFO and ENTER opens it.
        press(DOWN, ENTER)
        assertTrue(onInfo1())
        // Gathers the r, g, b of every legend text; one distinct triple means a single colour, and
        // textOf also fails if a text is missing or shown twice.
        assertEquals(1, legend.map { textOf(it).ff_Tint.let { c -> listOf(c.r, c.g, c.b) } }.distinct().size)
        press(ENTER)
        assertTrue(onInfo1(), "ENTER does nothing on Info1")
        // FIRE_1 pages forward from Info1 to Info2.
        press(FIRE_1)
        assertTrue(onInfo2())
        press(ENTER)
        assertTrue(onInfo2(), "ENTER does nothing on Info2")
        press(QUIT)
        assertTrue(onInfo1(), "ESC goes back to Info1")
        press(QUIT)
        assertTrue(onMainMenu() && "ROCK" !in Harness.texts(), "ESC on Info1 goes to the menu")
        // Info is reopened from the menu, and two FIRE_1 presses go Info1 → Info2 → main menu.
        press(DOWN, ENTER, FIRE_1, FIRE_1)
        assertTrue(onMainMenu() && !hasText("SET BOMB"), "SPACE on Info2 goes to the menu")
    }
}
