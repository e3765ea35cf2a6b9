package com.talvolio.microdash.play

import com.talvolio.firefly.FFContext
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.*
import com.talvolio.microdash.unit.systems.StoneSystem
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MechEnemyRulesTest {

    /** Lets the unit at [at] be hit by the entity [by], as a falling object landing on it does. */
    private fun hit(at: Pair<Int, Int>, by: Int) {
        val id = PlayUtils.getEntityId(at.first, at.second)
        FFContext[id, EUnit].hit(id, by)
    }

    @Test
    fun whatEnemiesTurnIntoWhenHit() {
        enter(0, 3) // cave 4
        // Rules of job 22: with the units paused, each enemy is hit by a rock
        PlaySystem.pausePlay(null)
        StoneSystem.createUnit(0, 0, ROCK)
        val rock = PlayUtils.getEntityId(0, 0)
        val at = listOf("FIREFLY", "BUTTERFLY", "GHOST", "SPIDER", "BUG_")
            .associateWith { kind -> cells { it.name.startsWith(kind) }.first() }
        at.values.forEach { hit(it, rock) }
        Harness.stepUntil { cells { it == EXPLOSION }.isEmpty() }
        val (firefly, butterfly, ghost, spider, bug) = at.values.map { typeAt(it.first, it.second) }
        // a firefly leaves space, a butterfly diamonds, a ghost one of its metamorphosis types, a spider emeralds, like
        // every other hit of a spider, a bug a rock
        assertEquals(listOf(SPACE, DIAMOND, EMERALD, ROCK), listOf(firefly, butterfly, spider, bug))
        assertTrue(ghost in listOf(DIAMOND, EMERALD))
    }
}
