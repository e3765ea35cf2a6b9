package com.talvolio.microdash.play

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.entity.Entity
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.*
import com.talvolio.microdash.unit.systems.LavaSystem
import com.talvolio.microdash.unit.systems.SpaceSystem
import com.talvolio.microdash.unit.systems.StoneSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MechGrowthRulesTest {

    @Test
    fun lavaDropTakesTheCellItGrowsInto() {
        enter(0, 4) // cave 5
        Harness.stepUntil { (5..6).all { x -> (1..3).all { y -> typeAt(x, y) == SAND1 } } }
        // Rule of job 24: with the stones held, new lava at (13,1) grows down into a rock at (13,2) that has space
        // below it (the solid wall at (13,3) taken away); the lava drop it starts there replaces the rock, so no rock
        // is left outside the grid
        StoneSystem.stop()
        SpaceSystem.createUnit(13, 3, SPACE)
        LavaSystem.createUnit(13, 1, LAVA)
        StoneSystem.createUnit(13, 2, ROCK)
        Harness.stepUntil { typeAt(13, 2) != ROCK }
        val rocks = Entity.withComponent(EUnit).count { FFContext[it.index, EUnit].type == ROCK }
        assertEquals(cells { it == ROCK }.size, rocks)
    }
}
