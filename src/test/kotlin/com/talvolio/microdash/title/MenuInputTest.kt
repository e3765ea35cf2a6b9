package com.talvolio.microdash.title

import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.QUIT
import com.talvolio.microdash.Harness
import com.talvolio.microdash.Harness.hasText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MenuInputTest {

    private fun selected() = redRows("PLAY", "INFO", "OPTIONS", "QUIT")

    @Test
    fun `a tap between polls counts, a held key counts once, an ignored key does not act later`() {
        // Jobs 2-4: the menus poll the keys 20 times a second and read typed presses
        fakeGdx()
        Harness.start()
        Harness.keys.tap(DOWN) // never held when a poll looks
        Harness.step(3)
        assertEquals(listOf("INFO"), selected())
        Harness.hold(30, DOWN)
        assertEquals(listOf("OPTIONS"), selected())
        Harness.press(QUIT, ENTER) // the main menu ignores ESC; Options must not take it later
        Harness.step(30)
        assertTrue(hasText("SOUND VOLUME"))
    }
}
