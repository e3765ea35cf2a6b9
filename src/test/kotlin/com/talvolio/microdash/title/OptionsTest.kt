/*
 * Drives the options screen with scripted key presses through the harness, starting from a seeded
 * save file. After each change it checks three things: the row texts on screen, the settings in
 * memory, and the save file read back from disk. It also checks the Gdx calls recorded by fakeGdx
 * and the looping sounds the audio system reports. The presses build on each other, so each step
 * starts from the state the one before it left.
 */
package com.talvolio.microdash.title

import com.fasterxml.jackson.databind.ObjectMapper
import com.talvolio.firefly.audio.AudioSystem
import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.FIRE_1
import com.talvolio.firefly.external.FFInput.ButtonType.LEFT
import com.talvolio.firefly.external.FFInput.ButtonType.QUIT
import com.talvolio.firefly.external.FFInput.ButtonType.RIGHT
import com.talvolio.microdash.Harness
import com.talvolio.microdash.Harness.press
import com.talvolio.microdash.Init
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class OptionsTest {

    /**
     * Re-parses the save file on every call, so each assertion proves the value was already
     * written to disk, not only held in Init.saveData.
     */
    private fun saved(key: String) = ObjectMapper().readTree(Harness.readSave())["settings"][key]
    /**
     * The assertions index these rows as 0 sound, 1 FX and 2 fullscreen, so they depend on that
     * order in Harness.texts().
     */
    private fun rows() = Harness.texts().filter { it.startsWith("SOUND") || it.startsWith("FX") || it.startsWith("FULL") }

    @Test
    fun `changes and saves both volumes within 0 to 1, toggles fullscreen and opens EDIT GAMES`() {
        // Job 4: options rows, volume steps of 0.05 clamped to 0..1 and saved at once, fullscreen switch (ENTER,
        // SPACE, LEFT, RIGHT), EDIT GAMES to the slots in edit mode (ESC back to Options)
        val calls = fakeGdx()
        // The seeded volumes show as volume times ten in the rows: sound 0.5 gives "5" and FX 0.2
        // gives "2".
        Harness.writeSave("""{"settings":{"fullscreen":false,"fxVolume":0.2,"soundVolume":0.5,"playScreenScale":5}}""")
        Harness.start()
        // With the menu order PLAY, INFO, OPTIONS, QUIT, two DOWN presses reach OPTIONS.
        press(DOWN, DOWN, ENTER)
        assertEquals(listOf("SOUND VOLUME  5", "FX VOLUME     2", "FULLSCREEN    OFF"), rows())
        assertTrue("EDIT GAMES" in Harness.texts())

        // Two steps of 0.05 give 0.5 + 0.1 = 0.6, shown as "6". The tolerance allows for the float
        // setting being read back as a double.
        press(RIGHT, RIGHT)
        assertEquals("SOUND VOLUME  6", rows()[0])
        assertEquals(0.6, saved("soundVolume").asDouble(), 1e-6)
        // Ten more steps would give 1.1 without the clamp. The exact comparisons below check that
        // the value stops at 1 and does not drift past it.
        repeat(10) { press(RIGHT) }
        assertEquals(1f, Init.saveData.settings.soundVolume)
        assertEquals("SOUND VOLUME  10", rows()[0])
        assertEquals(1.0, saved("soundVolume").asDouble())

        press(DOWN)
        // Six steps down from 0.2 would give -0.1, so the last two presses only test the clamp at
        // 0.
        repeat(6) { press(LEFT) }
        assertEquals(0f, Init.saveData.settings.fxVolume)
        assertEquals("FX VOLUME     0", rows()[1])
        assertEquals(0.0, saved("fxVolume").asDouble())
        // The stub AudioSystem keeps a looping sound in playing until it is stopped. A size of one
        // means the old loop was stopped when the music restarted.
        assertEquals(1, AudioSystem.playing.size, "the title music is restarted, not doubled")

        press(DOWN, ENTER)
        assertEquals("FULLSCREEN    ON", rows()[2])
        assertTrue(saved("fullscreen").asBoolean() && "setFullscreenMode(null)" in calls)
        // FIRE_1 toggles the switch as ENTER does. Switching off asks for the 960×640 window.
        press(FIRE_1)
        assertEquals("FULLSCREEN    OFF", rows()[2])
        assertTrue(!saved("fullscreen").asBoolean() && "setWindowedMode(960, 640)" in calls)
        // LEFT toggles the switch rather than only turning it off, since the switch was off and is
        // now on.
        press(LEFT)
        assertEquals("FULLSCREEN    ON", rows()[2])

        // From the fullscreen row, two DOWN presses reach EDIT GAMES.
        press(DOWN, DOWN, ENTER)
        assertEquals(4, Harness.texts().count { it == "EMPTY" }, "EDIT GAMES shows the four slots")
        // The first QUIT goes back to Options with both volumes kept; the second QUIT leaves
        // Options for the main menu.
        press(QUIT)
        assertEquals(listOf("SOUND VOLUME  10", "FX VOLUME     0"), rows().take(2))
        press(QUIT)
        assertTrue(onMainMenu())
    }
}
