package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.Batch
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.*
import com.talvolio.microdash.unit.systems.BugSystem
import com.talvolio.microdash.unit.systems.LavaSystem
import com.talvolio.microdash.unit.systems.SlimeSystem
import com.talvolio.microdash.unit.systems.SpecialItemSystem
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MechHazardRulesTest {

    private val batches get() = GameState.currentGame.batches

    private fun diesTo(lives: Int) = Harness.stepUntil { lives() == lives && Harness.nanoAlive() }

    @Test
    fun nanoHazardChecks() {
        enter(0, 0) // cave 1; each death restarts it with the Nano at (1,2)
        // Rules of jobs 22, 24, 25: slime (toxic) next to the Nano spares it with the ORANGE batch, lava (heat) with
        // the PURPLE batch
        walk(RIGHT)
        batches[Batch.ORANGE_BATCH.ordinal] = true
        batches[Batch.PURPLE_BATCH.ordinal] = true
        SlimeSystem.createUnit(2, 1, SLIME)
        LavaSystem.createUnit(2, 3, LAVA)
        Harness.step(60)
        assertTrue(Harness.nanoAlive())
        batches[Batch.ORANGE_BATCH.ordinal] = false
        diesTo(8)
        walk(RIGHT)
        batches[Batch.ORANGE_BATCH.ordinal] = true
        batches[Batch.PURPLE_BATCH.ordinal] = false
        LavaSystem.createUnit(2, 3, LAVA)
        diesTo(7)
        // the special enemy kills whatever batches the Nano owns
        walk(RIGHT)
        batches.fill(true)
        SpecialItemSystem.createUnit(2, 1, SPECIAL_ITEM_ENEMY)
        diesTo(6)
        // bugs on all four sides kill the Nano only after more than 10 fast ticks
        walk(RIGHT)
        listOf(1 to 2, 3 to 2, 2 to 1, 2 to 3).forEach { (x, y) -> BugSystem.createUnit(x, y, BUG_UP) }
        Harness.step(50)
        assertTrue(Harness.nanoAlive())
        diesTo(5)
    }
}
