/*
 * Runs the menus with no game controller attached and checks that the keyboard alone drives them.
 * It checks Options first, then the main menu's highlight.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.QUIT
import com.talvolio.firefly.libgdx.DesktopInput.GLFWControllerInput
import com.talvolio.microdash.Harness
import com.talvolio.microdash.Harness.hasText
import com.talvolio.microdash.Harness.press
import com.talvolio.microdash.Init
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GamepadTest {

    @Test
    fun `without a pad the keyboard alone drives the menus`() {
        // Job 36: no controller here; start-up attaches none, and the menus (Options lists the pads) work by keyboard
        fakeGdx()
        Harness.start()
        // The pad device is looked up under INPUT_DEVICE_PAD; the test fails on a machine that has
        // a controller defined.
        val pad = FFContext.input.getDeviceOf<GLFWControllerInput>(Init.INPUT_DEVICE_PAD)
        assertTrue(pad.getControllerDefinitions().isEmpty(), "this machine has no pad")
        press(DOWN, DOWN, ENTER)
        assertTrue(hasText("SOUND VOLUME"))
        // Back on the menu, one DOWN from PLAY must leave INFO as the only red row.
        press(QUIT, DOWN)
        assertEquals(listOf("INFO"), redRows("PLAY", "INFO", "OPTIONS", "QUIT"))
    }
}
