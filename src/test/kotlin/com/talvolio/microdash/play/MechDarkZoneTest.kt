package com.talvolio.microdash.play

import com.talvolio.microdash.world.PlayUtils
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MechDarkZoneTest {

    @Test
    fun darkAndFast() {
        enter(1, 0) // world 2, "Dark Cave"
        // Job 27: a zone with dark 3 turns the dark overlay on; its speed FAST picks the 8/6/4 ticks
        assertTrue(darkActive())
        assertSame(PlayUtils.fastPlay, PlayUtils.playScheduler)
    }
}
