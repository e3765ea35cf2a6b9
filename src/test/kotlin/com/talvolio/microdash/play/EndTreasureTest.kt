/*
 * Plays Cave 6 from a save that holds the Cave 3 opals and checks the fruit's points. It then
 * opens the treasure chest panel and follows the YELLOW batch: awarded in play at once, but
 * written to the save only when the cave is won. Entering Cave 6 again finds the chest's cell
 * empty. cell reads the unit type at a grid position, and savedYellow reads the saved batches
 * array at YELLOW_BATCH's ordinal.
 */
package com.talvolio.microdash.play

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.LEFT
import com.talvolio.firefly.external.FFInput.ButtonType.QUIT
import com.talvolio.firefly.external.FFInput.ButtonType.RIGHT
import com.talvolio.firefly.external.FFInput.ButtonType.UP
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.microdash.Batch
import com.talvolio.microdash.Components
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class EndTreasureTest {
    private fun cell(x: Int, y: Int) = FFContext[FFContext[TileGrid, Components.PLAY_TILE_GRID][x, y], EUnit].type
    private fun savedYellow() = EndPlay.save()["game1"]["batches"][Batch.YELLOW_BATCH.ordinal].asBoolean()

    // Job 28: in Cave 6 the fruit gives +100 five times; the treasure shows its panel and awards
    // the YELLOW batch, saved when the cave is won; a treasure whose batch is owned is not placed.
    @Test
    fun fruitAndTreasure() {
        // The cave index is 0-based, so 5 starts Cave 6, which the Cave 3 opals unlock.
        EndPlay.writeSave(EndPlay.inCave("First Caves", 5, EndPlay.CAVE3_OPALS))
        Harness.start()
        Harness.enterCave(0, 0)
        assertEquals("Cave 6", PlaySystem.playState.cave.caveName)
        // the diamond first, then back around the arrow loop and down to the bottom row
        EndPlay.walk(RIGHT, 7)
        EndPlay.walk(LEFT, 2)
        EndPlay.walk(DOWN, 2)
        EndPlay.walk(LEFT, 2)
        EndPlay.walk(UP, 2)
        EndPlay.walk(LEFT, 3)
        EndPlay.walk(DOWN, 4)
        EndPlay.walk(RIGHT, 3)
        // The test first waits for at least 510, then lets 120 more frames pass before asserting
        // exactly 510, so no further points may arrive after the fifth fruit.
        Harness.stepUntil { PlaySystem.playState.caveScore >= 510 }
        Harness.step(120)
        assertEquals(510, PlaySystem.playState.caveScore)

        EndPlay.walk(RIGHT, 3)
        Harness.stepUntil { Harness.hasText("THE TREASURE CHEST") }
        assertTrue(Harness.hasText("YOU HAVE FOUND\nTHE TREASURE CHEST\n\nTHIS WILL SHOW YOU\nALL HIDDEN TUNNELS\nLEAD TO CONCEALED ROOMS!"))
        assertTrue(PlaySystem.paused)
        Harness.press(ENTER)
        assertFalse(PlaySystem.paused)
        assertEquals(Batch.YELLOW_BATCH.ordinal, PlaySystem.playState.awardedBatch)
        // At this point the award lives only in the play state; the save does not have it yet.
        assertFalse(savedYellow())

        holdUntil(RIGHT) { Harness.hasText("CONGRATULATION!") }
        assertTrue(savedYellow())
        Harness.press(ENTER, QUIT, QUIT)
        // Five DOWN presses in the cave selection pick Cave 6 again.
        Harness.enterCave(0, 5)
        assertEquals("Cave 6", PlaySystem.playState.cave.caveName)
        assertEquals(MDUnitType.SPACE, cell(7, 5))
    }
}
