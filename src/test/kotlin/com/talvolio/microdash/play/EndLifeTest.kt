package com.talvolio.microdash.play

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.entity.EMeta
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.RIGHT
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class EndLifeTest {
    /** Cave 4: digs the sand gate above the special enemy, which kills the Nano. */
    private fun die() {
        EndPlay.walk(RIGHT, 5)
        EndPlay.walk(DOWN)
        Harness.stepUntil { !NanoSystem.alive }
    }

    // Job 31: a lost life restarts the cave from scratch; losing the last shows GAME OVER, ENTER
    // goes to the title with tries +1, and the next play starts with 1 life.
    @Test
    fun loseLivesUntilGameOver() {
        EndPlay.writeSave("\"lives\":2," + EndPlay.inCave("First Caves", 3))
        Harness.start()
        Harness.enterCave(0, 0)
        die()
        Harness.stepUntil { NanoSystem.alive }
        assertEquals(1, PlaySystem.playState.lives)
        assertEquals(1, EndPlay.save()["game1"]["lives"].asInt())
        assertTrue(Harness.hasText("01&"))
        assertEquals(120, PlaySystem.playState.remainingTime)
        val grid = FFContext[TileGrid, Components.PLAY_TILE_GRID]
        assertEquals(MDUnitType.SAND1, FFContext[grid[6, 5], EUnit].type)
        die()
        Harness.stepUntil { Harness.hasText("GAME OVER") }
        Harness.press(ENTER)
        Harness.stepUntil { Harness.hasText("PLAY") }
        assertEquals(1, GameState.currentGame.tries)
        Harness.press(ENTER)
        // slot 1: lives shown as at least 01, tries 01
        assertTrue(Harness.hasText("&01-01"))
        Harness.press(ENTER)
        Harness.step(30)
        Harness.press(ENTER)
        Harness.step(30)
        Harness.press(ENTER)
        Harness.stepUntil { NanoSystem.alive }
        assertEquals(1, PlaySystem.playState.lives)
        assertEquals(1, EndPlay.save()["game1"]["tries"].asInt())
        // ENTER on GAME OVER only fades to the title and does not also run CONTINUE: no black fade sprite is left over
        // to cover this play
        assertTrue(Entity.withComponent(EMeta).none { it.ff_Name == "FADE_ENTITY" })
    }
}
