/*
 * Walks the Nano through world 1 cave 2 in two tests that share one running game, so the @Order
 * annotations fix their order. The first boots from the unlocked save, enters the cave and checks
 * the falling-gem rule by forcing a diamond's state. The second starts with the Nano where the
 * first left it, at (2,2), so it cannot pass alone. Progress is read from the play state and from
 * the header texts.
 */
package com.talvolio.microdash.play

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.FIRE_1
import com.talvolio.firefly.external.FFInput.ButtonType.LEFT
import com.talvolio.firefly.external.FFInput.ButtonType.RIGHT
import com.talvolio.firefly.external.FFInput.ButtonType.UP
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.microdash.Components
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

/** World 1 cave 2 (3 diamonds and 2 emeralds needed), one walk through the cave. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class PlayCollectTest {

    /**
     * This is a getter, so each read fetches the current play state rather than one captured
     * before the cave was entered.
     */
    private val play get() = PlaySystem.playState

    // Job 18 rule: a falling gem cannot be taken by moving vertically into it; at rest it can.
    @Test
    @Order(1)
    fun fallingGemIsNotTakenVertically() {
        PlayKit.writeUnlockedSave()
        Harness.start()
        Harness.enterCave(0, 1)
        assertEquals(listOf("+03", "e02"), Harness.texts().filter { it.startsWith("+") || it.startsWith("e") })
        holdUntil(UP, maxFrames = 1500) { nanoAt() == 1 to 3 }
        holdUntil(RIGHT, maxFrames = 1500) { nanoAt() == 2 to 3 }

        // The tile grid holds an entity index per cell, and its EUnit is fetched so the diamond's
        // state can be set directly, without a real fall.
        val diamond = FFContext[FFContext[TileGrid, Components.PLAY_TILE_GRID][2, 2], EUnit]
        diamond.state = EUnit.MDUnitState.FALLING
        // With the gem marked falling, forty frames of UP must leave both the Nano and the diamond
        // in place.
        Harness.hold(40, UP)
        assertEquals(2 to 3, nanoAt())
        assertEquals(MDUnitType.DIAMOND, typeAt(2, 2))
        assertEquals(0, play.collectedDiamonds)

        diamond.state = EUnit.MDUnitState.IDLE
        holdUntil(UP, maxFrames = 1500) { nanoAt() == 2 to 2 }
        assertEquals(1, play.collectedDiamonds)
    }

    // Job 18: gems are counted with their score (a grabbed one on the next tick); the quota turns the needed counters
    // to +++ / eee and starts the exit's animation.
    @Test
    @Order(2)
    fun quotaOpensExit() {
        holdUntil(DOWN, maxFrames = 1500) { nanoAt() == 2 to 3 }
        holdUntil(RIGHT, maxFrames = 1500) { nanoAt() == 4 to 3 }
        // FIRE_1 with DOWN grabs the emerald below without moving: the score of 30 is 10 for the
        // diamond plus 20 for the emerald.
        holdUntil(FIRE_1, DOWN, maxFrames = 1500) { play.collectedEmeralds == 1 }
        assertEquals(4 to 3, nanoAt(), "grabbed in place")
        assertEquals(MDUnitType.SPACE, typeAt(4, 4))
        assertEquals(30, play.caveScore)
        assertFalse(PlayKit.animationActive("OUT"))

        holdUntil(DOWN, maxFrames = 1500) { nanoAt() == 4 to 4 }
        // the rolled gems rest at (9,4) and (10,4)
        holdUntil(RIGHT, maxFrames = 1500) { nanoAt() == 10 to 4 }
        holdUntil(DOWN, maxFrames = 1500) { nanoAt() == 10 to 6 }
        // Only the emerald counter has switched to eee; the diamond counter still reads +03 at
        // this point.
        assertTrue(Harness.hasText("e02").not() && Harness.hasText("eee"), "emerald quota met: ${Harness.texts()}")
        assertTrue(Harness.hasText("+03"))
        holdUntil(LEFT, maxFrames = 1500) { nanoAt() == 9 to 6 }

        assertEquals(3, play.collectedDiamonds)
        assertEquals(2, play.collectedEmeralds)
        // 70 = 3 diamonds × 10 + 2 emeralds × 20.
        assertEquals(70, play.caveScore)
        // Ten frames let the header redraw before its texts are read.
        Harness.step(10)
        assertTrue(listOf("03", "+++", "02", "eee", "000070").all { it in Harness.texts() }, "${Harness.texts()}")
        assertTrue(PlayKit.animationActive("OUT"), "exit animation started")
    }
}
