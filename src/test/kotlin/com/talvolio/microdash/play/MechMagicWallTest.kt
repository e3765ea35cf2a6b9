package com.talvolio.microdash.play

import com.talvolio.firefly.audio.AudioSystem
import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.Harness
import com.talvolio.microdash.Init
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.*
import com.talvolio.microdash.unit.systems.StoneSystem
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MechMagicWallTest {

    @Test
    fun rockFallsThroughAsDiamond() {
        enter(0, 4) // cave 5
        // Job 26: from (11,2) the Nano digs the sand under the rock at (12,1); the rock falls onto the magic wall at
        // (12,3), which starts, and comes out two rows lower as a diamond that falls on to (12,6)
        walk(RIGHT, 11)
        walk(UP, 2)
        walk(LEFT)
        walk(UP, 2)
        dig(RIGHT)
        Harness.stepUntil { typeAt(12, 6) == DIAMOND }
        assertEquals(listOf(SPACE, SPACE), listOf(typeAt(12, 1), typeAt(12, 2)))
        assertTrue(Init.Sounds.MAGIC_WALL.soundInstId in AudioSystem.playing.values)
        // when its time is up the wall stops; a rock that hits it later starts it again, and the drop that still waits
        // when the cave restarts does not come out in the restarted cave
        Harness.stepUntil { Init.Sounds.MAGIC_WALL.soundInstId !in AudioSystem.playing.values }
        StoneSystem.createUnit(12, 1, ROCK)
        Harness.stepUntil(600) { Init.Sounds.MAGIC_WALL.soundInstId in AudioSystem.playing.values }
        PlaySystem.reloadPlay()
        Harness.step(180)
        assertEquals(SPACE, typeAt(12, 4))
    }
}
