package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MechRocksTest {

    @Test
    fun pushFallRollAndCrush() {
        enter(0, 1) // cave 2
        // Job 17: a diamond and an emerald on plain walls roll off at start and fall onto sand; resting ones stay
        assertEquals(listOf(DIAMOND, EMERALD, SPACE, SPACE), listOf(typeAt(9, 4), typeAt(10, 4), typeAt(8, 1), typeAt(11, 1)))
        assertEquals(listOf(ROCK, DIAMOND), listOf(typeAt(4, 1), typeAt(2, 2)))
        // Job 16: walking into the rock at (4,6) pushes it right (1 try in 5), and the Nano follows
        walk(RIGHT, 2)
        holdUntil(RIGHT) { typeAt(5, 6) == ROCK }
        assertEquals(4 to 6, nanoAt())
        // Job 17: digging away the sand under the rock at (2,4) from (2,6) lets it fall on the Nano: crushed
        walk(LEFT, 2)
        dig(UP)
        Harness.stepUntil { lives() == 8 }
    }
}
