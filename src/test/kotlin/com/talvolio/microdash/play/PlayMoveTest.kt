package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.FIRE_1
import com.talvolio.firefly.external.FFInput.ButtonType.LEFT
import com.talvolio.firefly.external.FFInput.ButtonType.UP
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayUtils
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PlayMoveTest {

    // Job 15: in the spherical "Round Cave" (world 2, cave 2) the Nano digs in place with SPACE held, walks off the
    // left edge onto the right one, and the closed exit blocks it.
    @Test
    fun digInPlaceAndWrapAround() {
        PlayKit.writeUnlockedSave()
        Harness.start()
        Harness.enterCave(1, 1)
        assertEquals("Round Cave", com.talvolio.microdash.world.PlaySystem.playState.cave.caveName)
        assertEquals(PlayUtils.fastestPlay, PlayUtils.playScheduler)
        assertEquals(1 to 2, nanoAt())

        assertEquals(MDUnitType.SAND1, typeAt(1, 1))
        holdUntil(FIRE_1, UP, maxFrames = 1500) { typeAt(1, 1) == MDUnitType.SPACE }
        assertEquals(1 to 2, nanoAt(), "SPACE held: the sand above is dug, the Nano stays")

        holdUntil(LEFT, maxFrames = 1500) { nanoAt().first == 9 }
        assertEquals(9 to 2, nanoAt(), "left of x 0 is x 9")
        assertEquals(MDUnitType.SPACE, typeAt(0, 2), "the cell left behind is space")

        Harness.hold(40, LEFT)
        assertEquals(9 to 2, nanoAt(), "the closed exit at (8,2) blocks")
        assertEquals(MDUnitType.CAVE_OUT, typeAt(8, 2))
    }
}
