/*
 * Follows the Nano from the main zone of world 1 cave 3 through a blue portal to the cellar and
 * back. While the Nano is inside a portal, NanoSystem.alive is false. Each hop therefore holds the
 * direction until it goes false, then steps until the named zone is current and the Nano is alive
 * again.
 */
package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.LEFT
import com.talvolio.firefly.external.FFInput.ButtonType.RIGHT
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.microdash.world.PlayHeader
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PlayPortalTest {

    // Job 20 (world 1 cave 3): the blue opal scores 100, colours its header glyph and starts the blue portals; the
    // portal at main (14,1) leads to the cellar at (2,1), the cellar's blue portal back to main (13,1), where the
    // changes made before are kept.
    @Test
    fun opalOpensPortalToOtherZoneAndBack() {
        Harness.start()
        Harness.enterCave(0, 2)
        val play = PlaySystem.playState
        // The blue portal animation stays off until the blue opal is taken.
        assertFalse(PlayKit.animationActive("PORTAL_BLU_ANIM"))

        holdUntil(RIGHT, maxFrames = 1500) { nanoAt() == 13 to 1 }
        assertEquals(1, play.collectedOpalBlu)
        assertEquals(100, play.caveScore)
        assertTrue(PlayKit.animationActive("PORTAL_BLU_ANIM"))
        Harness.step(10)
        assertTrue(PlayKit.sameColor(PlayHeader.Opal.BLU.collectedColor, PlayHeader.Opal.BLU.color))

        // Walking right into the portal at (14,1) takes the Nano off the board.
        holdUntil(RIGHT, maxFrames = 1500) { !NanoSystem.alive }
        Harness.stepUntil { play.currentZone.zone.name == "cellar" && NanoSystem.alive }
        assertEquals(2 to 1, nanoAt())
        assertEquals(MDUnitType.PORTAL_BLU, typeAt(1, 1))

        holdUntil(LEFT, maxFrames = 1500) { !NanoSystem.alive }
        Harness.stepUntil { play.currentZone.zone.name == "main" && NanoSystem.alive }
        assertEquals(13 to 1, nanoAt())
        // Returning to main keeps its earlier changes: the opal and key cells stay empty and the
        // score is unchanged.
        assertEquals(MDUnitType.SPACE, typeAt(11, 1), "the opal taken before stays taken")
        assertEquals(MDUnitType.SPACE, typeAt(3, 1), "so does the blue key")
        assertEquals(MDUnitType.PORTAL_BLU, typeAt(14, 1))
        assertEquals(100, play.caveScore)
    }
}
