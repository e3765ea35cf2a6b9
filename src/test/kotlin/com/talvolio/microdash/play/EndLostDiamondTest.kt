package com.talvolio.microdash.play

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.audio.AudioSystem
import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.LEFT
import com.talvolio.firefly.external.FFInput.ButtonType.QUIT
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class EndLostDiamondTest {
    private fun cell(x: Int, y: Int) = FFContext[FFContext[TileGrid, Components.PLAY_TILE_GRID][x, y], EUnit].type

    // Jobs 28 and 35: the lost diamond in Round Cave shows its panel; closing it saves finished and
    // shows the won panel; ENTER goes to the title with tries +1; the diamond is not placed again,
    // and ESC there opens the pause menu, not the won panel again (issue 17).
    @Test
    fun winGame() {
        EndPlay.writeSave(EndPlay.roundCave)
        Harness.start()
        Harness.enterCave(0, 0)
        assertEquals(MDUnitType.SPECIAL_ITEM_BIG_DIAMOND, cell(8, 4))
        EndPlay.walk(LEFT, 2)
        EndPlay.walk(DOWN, 2)
        EndPlay.walk(LEFT)
        Harness.stepUntil { Harness.hasText("THE LOST DIAMOND") }
        assertTrue(Harness.hasText("YOU HAVE FOUND\nTHE LOST DIAMOND\n\nNOW YOU ARE VERY RICH\nWHAT WILL YOU DO?\nCHOOSE WISELY!"))
        assertTrue(PlaySystem.paused)
        val sounds = AudioSystem.playing.size
        Harness.press(ENTER)
        Harness.stepUntil { Harness.hasText("YOU HAVE WON THE GAME!") }
        assertTrue(Harness.hasText("    CONGRATULATION\nYOU HAVE WON THE GAME!"))
        assertEquals(sounds + 1, AudioSystem.playing.size)
        assertTrue(EndPlay.save()["game1"]["finished"].asBoolean())
        Harness.press(ENTER)
        Harness.stepUntil { Harness.hasText("PLAY") }
        assertEquals(1, GameState.currentGame.tries)
        Harness.enterCave(0, 0)
        assertEquals("Round Cave", PlaySystem.playState.cave.caveName)
        assertEquals(MDUnitType.SPACE, cell(8, 4))
        Harness.hold(3, QUIT)
        Harness.stepUntil { Harness.hasText("QUIT GAME") }
    }
}
