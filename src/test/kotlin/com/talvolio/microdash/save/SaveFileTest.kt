package com.talvolio.microdash.save

import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.*
import com.talvolio.microdash.Harness.press
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SaveFileTest {

    // Job 10: the save file of an earlier run is read and rewritten encrypted at start; winning a cave keeps the
    // records as bests (a higher stored score and opal count stay, a slower stored time is replaced).
    @Test
    fun `save file kept across starts, records kept as bests`() {
        writeGames(game(1, "ANNA", world("First Caves", 0, SaveCaveData("Cave 1", 9999, 3, 50)),
            currentWorld = "First Caves"), settings = Settings(fxVolume = 0.7f))
        Harness.start()
        assertFalse(Harness.saveFile.readText().trimStart().startsWith("{"))
        with(saved()) {
            assertEquals(0.7f, settings.fxVolume)
            assertEquals(9999, game1.worldData["First Caves"]!!.cavesData["Cave 1"]!!.score)
        }
        press(ENTER, ENTER)
        Harness.step(30)
        press(ENTER)
        Harness.step(30)
        press(ENTER)
        Harness.stepUntil { Harness.nanoAlive() }
        Harness.step(180)
        Harness.hold(120, RIGHT)
        Harness.stepUntil { GameState.currentGame.worldData["First Caves"]!!.currentCave == 1 }
        with(saved().game1.worldData["First Caves"]!!) {
            assertEquals(1, currentCave)
            val record = cavesData["Cave 1"]!!
            assertEquals(listOf(9999, 3), listOf(record.score, record.opals))
            assertTrue(record.time in 2..49, "time ${record.time}")
        }
    }
}
