/*
 * Checks that choosing QUIT on the main menu calls the application's exit once, and that neither
 * quitting nor a later pause and dispose rewrites the save file.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.microdash.Harness
import com.talvolio.microdash.MicroDash
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class QuitTest {

    @Test
    fun `QUIT exits through the application and leaves the save file as it was`() {
        // Job 37: QUIT calls Gdx.app.exit(); quitting (and the window's pause and dispose) saves nothing
        val calls = fakeGdx()
        Harness.start()
        val saved = Harness.saveFile.readBytes() // made at start-up, although there was none
        val modified = Harness.saveFile.lastModified()
        // Three DOWN presses from PLAY reach QUIT.
        Harness.press(DOWN, DOWN, DOWN, ENTER)
        // Comparing against a one-element list proves exit() was called exactly once.
        assertEquals(listOf("exit()"), calls.filter { it == "exit()" })
        MicroDash().apply { pause(); dispose() }
        Harness.step(30)
        assertArrayEquals(saved, Harness.saveFile.readBytes())
        // The bytes alone would still match if the same content were written again; the unchanged
        // modification time shows the file was not written at all.
        assertEquals(modified, Harness.saveFile.lastModified())
    }
}
