/*
 * Wins Round Cave, the last cave of Deep Caves, from a save that starts there. It checks the
 * CONGRATULATION panel and the saved currentCave and score, then that ENTER leads through the
 * world selection into Dark Cave. The walk collects two diamonds, then RIGHT is held until the
 * panel shows.
 */
package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.LEFT
import com.talvolio.firefly.external.FFInput.ButtonType.RIGHT
import com.talvolio.firefly.external.FFInput.ButtonType.UP
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class EndWorldTest {
    // Job 34: winning Round Cave, the last cave of world 2, shows the CONGRATULATION panel; ENTER
    // opens the world selection, and the cave selection then falls back to the first cave.
    @Test
    fun completeWorld() {
        EndPlay.writeSave(EndPlay.roundCave)
        Harness.start()
        Harness.enterCave(0, 0)
        EndPlay.walk(RIGHT, 2)
        EndPlay.walk(LEFT, 4)
        EndPlay.walk(DOWN)
        EndPlay.walk(LEFT, 3)
        EndPlay.walk(UP)
        EndPlay.walk(RIGHT)
        assertEquals(2, PlaySystem.playState.collectedDiamonds)
        holdUntil(RIGHT) { Harness.hasText("CONGRATULATION!") }
        assertTrue(Harness.hasText("CONGRATULATION!\nYOU HAVE FINISHED\n\nDEEP CAVES\n\nBUT OTHER CAVES\nARE WAITING TO BE FOUND!"))
        val world = EndPlay.save()["game1"]["worldData"]["Deep Caves"]
        // Round Cave has index 1 in the save, so a saved currentCave of 2 points past the world's
        // last cave.
        assertEquals(2, world["currentCave"].asInt())
        assertTrue(world["cavesData"]["Round Cave"]["score"].asInt() > 0)
        Harness.press(ENTER)
        Harness.stepUntil { Harness.hasText("CAVES WON") }
        assertTrue(Harness.hasText("DEEP CAVES"))
        // The first ENTER picks the world shown, and the second starts the cave that the cave
        // selection offers.
        Harness.press(ENTER)
        Harness.step(30)
        Harness.press(ENTER)
        Harness.stepUntil { NanoSystem.alive }
        assertEquals("Dark Cave", PlaySystem.playState.cave.caveName)
    }
}
