package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MechBombTest {

    @Test
    fun pickUpPlaceAndExplode() {
        enter(0, 4) // cave 5
        // Job 21: walking over the two bombs at (3,6) and (4,6) picks them up
        walk(RIGHT, 3)
        Harness.stepUntil { Harness.hasText("02b") }
        // RIGHT ALT + UP at (2,6) lights a bomb at (2,5); the Nano stays, then runs clear of the 3x3 blast
        walk(LEFT, 2)
        holdUntil(FIRE_2, UP) { typeAt(2, 5) == BOMB_ACTIVE }
        assertEquals(2 to 6, nanoAt())
        Harness.stepUntil { Harness.hasText("01b") }
        walk(RIGHT, 3)
        // the blast takes the plain walls w at (1..3,4) and leaves the solid walls W; the Nano is unharmed
        Harness.stepUntil { (1..3).none { typeAt(it, 4) == WALL } }
        assertEquals(listOf(SOLID_WALL, SOLID_WALL), listOf(typeAt(1, 5), typeAt(3, 5)))
        assertEquals(9, lives())
        // a bomb lit next to the Nano kills it
        holdUntil(FIRE_2, RIGHT) { typeAt(6, 6) == BOMB_ACTIVE }
        Harness.stepUntil { lives() == 8 }
    }
}
