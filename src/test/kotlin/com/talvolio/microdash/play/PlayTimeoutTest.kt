package com.talvolio.microdash.play

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.audio.AudioSystem
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.QUIT
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Harness
import com.talvolio.microdash.Init
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PlayTimeoutTest {

    // Job 29: world 1 cave 1 has 60 seconds. The header counts down once a second while the Nano is alive and the
    // header active (not while paused, not while the Nano enters); at 000 the Nano is lost, the lives counter drops
    // and the cave restarts with the full time, the cover reveal and the Nano entering and appearing (job 14).
    @Test
    fun timeRunsOutAndCostsALife() {
        Harness.start()
        Harness.enterCave(0, 0)
        val play = PlaySystem.playState
        assertEquals(60, play.remainingTime)

        Harness.step(600) // 10.2 s
        assertTrue(play.remainingTime in 49..50, "one second per second: ${play.remainingTime}")

        Harness.hold(2, QUIT)
        val paused = play.remainingTime
        Harness.step(300)
        assertEquals(paused, play.remainingTime, "no count-down while paused")
        Harness.press(ENTER) // CONTINUE
        Harness.step(120)
        assertTrue(play.remainingTime < paused, "counts on after CONTINUE")

        Harness.stepUntil(4000) { play.remainingTime == 0 }
        Harness.step(10)
        assertTrue("000" in Harness.texts(), "${Harness.texts()}")
        Harness.stepUntil(600) { !NanoSystem.alive && typeAt(1, 2) == MDUnitType.SPACE }
        assertEquals(3, play.lives)

        Harness.stepUntil(600) { play.lives == 2 }
        assertEquals(2, GameState.currentGame.lives)
        Harness.stepUntil(600) { play.remainingTime == 60 }
        val seen = HashSet<Any>()
        Harness.stepUntil(1200) {
            assertEquals(60, play.remainingTime, "no count-down before the Nano is back")
            seen += FFContext[Components.PLAY_NANO_ENTITY, EUnit].state
            if (Init.Sounds.CAVE_COVER.soundInstId in AudioSystem.playing.values) seen += "cover"
            NanoSystem.alive
        }
        assertTrue(seen.containsAll(listOf("cover", EUnit.MDUnitState.ENTERING, EUnit.MDUnitState.APPEARING)), "$seen")
        assertTrue(Harness.hasText("02&") && Harness.hasText("060"), "${Harness.texts()}")
        assertTrue(Harness.readSave().contains("\"lives\":2"), "lives saved before the restart")
        Harness.step(130)
        assertTrue(play.remainingTime in 57..58, "${play.remainingTime}")
    }
}
