package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MechSpecialWallsTest {

    @Test
    fun specialSandIsDugAndSpecialWallsBlock() {
        enter(0, 5) // cave 6
        // Job 15: the special sand at (3,1) is walkable and removed as the Nano walks through it
        assertEquals(SPECIAL_ITEM_SAND, typeAt(3, 1))
        walk(RIGHT, 8)
        assertEquals(SPACE, typeAt(3, 1))
        // the special wall wn under (9,1) blocks the Nano
        Harness.hold(40, DOWN)
        assertEquals(9 to 1, nanoAt())
        assertEquals(SPECIAL_ITEM_WALL_NORTH, typeAt(9, 2))
    }
}
