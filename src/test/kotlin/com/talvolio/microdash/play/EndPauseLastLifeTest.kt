/*
 * Plays slot 1 with a single life left, opens the pause menu by holding QUIT and picks QUIT PLAY,
 * which must end in GAME OVER with lives at 0. ENTER then leads back to the title, and the current
 * game still holds 0 lives and one try.
 */
package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.QUIT
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Harness
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class EndPauseLastLifeTest {
    // Jobs 31/32: QUIT PLAY with the last life goes through game over, then ENTER to the title.
    @Test
    fun quitPlayWithLastLife() {
        // The save starts in the first cave of First Caves with 1 life, so the life that QUIT PLAY
        // takes is the last one.
        EndPlay.writeSave("\"lives\":1," + EndPlay.inCave("First Caves", 0))
        Harness.start()
        Harness.enterCave(0, 0)
        Harness.hold(3, QUIT)
        Harness.stepUntil { Harness.hasText("QUIT GAME") }
        Harness.press(DOWN, ENTER)
        Harness.stepUntil { Harness.hasText("GAME OVER") }
        assertEquals(0, PlaySystem.playState.lives)
        Harness.press(ENTER)
        Harness.stepUntil { Harness.hasText("PLAY") }
        Harness.step(200)
        assertEquals(listOf(0, 1), listOf(GameState.currentGame.lives, GameState.currentGame.tries))
    }
}
