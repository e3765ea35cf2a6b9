package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.*
import com.talvolio.microdash.unit.systems.ExplosionSystem
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MechExplosionRulesTest {

    @Test
    fun bigAndSmallExplosions() {
        enter(0, 4) // cave 5
        walk(RIGHT) // the Nano at (2,6)
        // Rules of job 21: a big explosion at the wall w at (3,4) takes what is not fire-resistant in its 3x3 (the wall
        // w at (2,4)) and leaves the rest (the solid walls W at (4,4), (3,5))
        ExplosionSystem.bigExplosion(3, 4)
        assertEquals(listOf(SPACE, SOLID_WALL, SOLID_WALL), listOf(typeAt(2, 4), typeAt(4, 4), typeAt(3, 5)))
        assertEquals(WALL, typeAt(1, 4))
        // a bomb caught in a big explosion is lit and goes off in turn: the blast at (4,6) misses the Nano, the bomb
        // it lights at (3,6) does not
        ExplosionSystem.bigExplosion(4, 6)
        assertEquals(BOMB_ACTIVE, typeAt(3, 6))
        Harness.stepUntil { lives() == 8 && Harness.nanoAlive() }
        // a small explosion is plus-shaped: its centre always goes, even the solid wall at (13,3); of the neighbours
        // the magic wall at (12,3) goes and the solid wall at (14,3) stays; the sand on the diagonal at (12,2) stays
        ExplosionSystem.smallExplosion(13, 3)
        assertEquals(listOf(SPACE, SOLID_WALL, SAND1), listOf(typeAt(12, 3), typeAt(14, 3), typeAt(12, 2)))
        Harness.stepUntil { typeAt(13, 3) == SPACE }
        // a bomb still burning when the cave restarts goes with the old cave: the restarted one keeps the plain walls
        // w at (1..3,4) next to where it was lit
        ExplosionSystem.createUnit(2, 5, BOMB_ACTIVE)
        PlaySystem.reloadPlay()
        Harness.step(180)
        assertEquals(listOf(WALL, WALL, WALL), (1..3).map { typeAt(it, 4) })
    }
}
