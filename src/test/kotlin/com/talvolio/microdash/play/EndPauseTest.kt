/*
 * Checks the pause menu that holding QUIT opens. The remaining time stands still while the menu
 * shows, and CONTINUE resumes play. QUIT PLAY costs a life and restarts the cave with score,
 * diamonds and time reset. QUIT GAME leaves the save file as it was. pause() waits until the menu
 * text shows, so each later press lands on the menu.
 */
package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.QUIT
import com.talvolio.firefly.external.FFInput.ButtonType.RIGHT
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class EndPauseTest {
    private fun pause() {
        Harness.hold(3, QUIT)
        Harness.stepUntil { Harness.hasText("QUIT GAME") }
    }

    // Job 32: ESC pauses with CONTINUE / QUIT PLAY / QUIT GAME; CONTINUE resumes, QUIT PLAY
    // restarts the cave for a life, QUIT GAME goes to the title and saves nothing.
    @Test
    fun pauseMenu() {
        Harness.start()
        Harness.enterCave(0, 0)
        EndPlay.walk(RIGHT, 2)
        pause()
        assertTrue(Harness.hasText("CONTINUE") && Harness.hasText("QUIT PLAY"))
        val time = PlaySystem.playState.remainingTime
        // 180 frames of 17 ms are about three seconds, long enough for a running countdown to
        // change, so an equal remainingTime shows it is stopped.
        Harness.step(180)
        assertEquals(time, PlaySystem.playState.remainingTime)

        Harness.press(ENTER)
        assertTrue(!PlaySystem.paused && !Harness.hasText("CONTINUE"))
        EndPlay.walk(RIGHT)
        // After the restart the Nano stands at column 1, so two cells walked before the pause and
        // one after give x = 4.
        assertEquals(4, NanoSystem.playerPositionX)
        assertEquals(10, PlaySystem.playState.caveScore)

        pause()
        Harness.press(DOWN, ENTER)
        Harness.stepUntil { !NanoSystem.alive }
        Harness.stepUntil { NanoSystem.alive }
        assertEquals(listOf(2, 0, 0, 60), with(PlaySystem.playState) { listOf(lives, caveScore, collectedDiamonds, remainingTime) })
        assertEquals(1, NanoSystem.playerPositionX)

        // The save is read before QUIT GAME, so comparing it after the return to the title shows
        // that nothing was written.
        val saved = Harness.readSave()
        pause()
        Harness.press(DOWN, DOWN, ENTER)
        Harness.stepUntil { Harness.hasText("PLAY") }
        assertEquals(saved, Harness.readSave())
    }
}
