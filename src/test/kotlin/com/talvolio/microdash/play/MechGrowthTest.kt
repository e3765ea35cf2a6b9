package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.*
import org.junit.jupiter.api.Test

class MechGrowthTest {

    @Test
    fun amoebaLavaAndSlime() {
        enter(0, 4) // cave 5
        // Job 23: the amoeba at (1,1) fills its closed 3x3 room, then, trapped, turns to diamonds
        Harness.stepUntil { (1..3).all { x -> (1..3).all { y -> typeAt(x, y) == DIAMOND } } }
        // Job 24: the lava and its drop fill their 2x3 pocket; at the limit of 6 cells all of it turns to sand
        Harness.stepUntil { (5..6).all { x -> (1..3).all { y -> typeAt(x, y) == SAND1 } } }
        // Job 25: the Nano digs the slime pocket open from below; the slime grows into the opening and kills it
        walk(RIGHT, 8)
        dig(UP)
        walk(UP)
        dig(UP)
        Harness.stepUntil { lives() == 8 }
    }
}
