package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.*
import org.junit.jupiter.api.Test

class MechEnemiesTest {

    @Test
    fun enemiesMoveDieAndKill() {
        enter(0, 3) // cave 4
        // Job 22: with the Nano out of their scan distance, fireflies, butterflies, ghosts, spiders and bugs move
        // about their rooms
        walk(RIGHT, 5)
        for (kind in listOf("FIREFLY", "BUTTERFLY", "GHOST", "SPIDER", "BUG_")) {
            val before = cells { it.name.startsWith(kind) }
            Harness.stepUntil(300) { cells { it.name.startsWith(kind) } != before }
        }
        // opening the butterfly room's gate at (6,3): the butterfly comes to the Nano and explodes into diamonds,
        // killing it
        dig(UP)
        Harness.stepUntil { cells { it == DIAMOND }.size > 3 }
        Harness.stepUntil { lives() == 8 && Harness.nanoAlive() }
        // opening the spider room's gate at (14,3): the spider chases the Nano and explodes into a plus of emeralds,
        // killing it
        walk(RIGHT, 13)
        dig(UP)
        Harness.stepUntil { cells { it == EMERALD }.isNotEmpty() }
        Harness.stepUntil { lives() == 7 }
    }
}
