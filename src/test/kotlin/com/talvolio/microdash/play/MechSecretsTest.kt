package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.*
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.microdash.world.DarkZoneRenderer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Whether the dark overlay is on (a private flag of the renderer). */
internal fun darkActive() = DarkZoneRenderer::class.java.getDeclaredField("active")
    .apply { isAccessible = true }.getBoolean(DarkZoneRenderer.instance)

class MechSecretsTest {

    @Test
    fun fakeWallsArrowsAndSecret() {
        enter(0, 5) // cave 6
        // Job 27: the fake solid walls at (2,5) and (3,5) can be walked through
        walk(DOWN, 4)
        assertEquals(SPACE_DECO_SOLID_WALL, typeAt(2, 5))
        walk(RIGHT, 2)
        walk(LEFT, 2)
        walk(UP, 4)
        // an arrow blocks entry against its direction (AN at (4,2) from above) and lets the Nano pass along it (AE)
        walk(RIGHT, 3)
        Harness.hold(40, DOWN)
        assertEquals(4 to 1, nanoAt())
        walk(RIGHT, 7)
        // leaving the secret cell (10,1) makes it spawn a diamond there 3 times; they fall into the shaft below
        Harness.stepUntil { (1..3).all { typeAt(10, it) == DIAMOND } }
        Harness.step(300)
        assertEquals(3, cells { it == DIAMOND }.size)
        assertTrue(NanoSystem.activeSecrets.isEmpty())
        // this zone is not dark
        assertFalse(darkActive())
    }
}
