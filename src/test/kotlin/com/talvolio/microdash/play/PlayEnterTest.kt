package com.talvolio.microdash.play

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.audio.AudioSystem
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.physics.animation.Animation
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Harness
import com.talvolio.microdash.Init
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.util.graphics.RGBColor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PlayEnterTest {

    // Job 14: entering world 1 cave 1 reveals the board, brings the Nano in at `In` and fills the header.
    @Test
    fun enterCaveShowsNanoAndHeader() {
        Harness.start()
        Harness.enterCave(0, 0)

        assertEquals(-1, FFContext.indexOf(Entity, "StartZone"), "cover reveal finished")
        assertTrue(Init.Sounds.CAVE_COVER.soundInstId !in AudioSystem.playing.values, "cover sound stopped")
        assertTrue(PlayUtils.playScheduler === PlayUtils.normalPlay, "NORMAL zone speed")
        assertEquals(1 to 2, nanoAt())
        val nano = FFContext[Components.PLAY_NANO_ENTITY, EUnit]
        assertEquals(MDUnitType.NANO, nano.type)
        assertEquals(EUnit.MDUnitState.IDLE, nano.state)
        assertEquals(60, PlaySystem.playState.remainingTime)
        assertEquals(listOf("03&", "00b", "00", "+03", "00", "eee", "060", "000000"), Harness.texts().take(8))
        assertTrue("Cave 1" in GameState.currentGame.worldData["First Caves"]!!.cavesData, "cave record created")
    }
}

/** Helpers of the play tests. */
internal object PlayKit {

    fun animationActive(name: String) = FFContext[Animation, name].isActive

    fun sameColor(a: RGBColor, b: RGBColor) = a.r == b.r && a.g == b.g && a.b == b.b

    /**
     * A save whose four slots are in use (so Harness.enterCave picks slot 1), with 30 points and 2 opals won in world 1
     * cave 1: cave 2 (score 30), cave 6 and world 2 (2 opals) are unlocked.
     */
    fun writeUnlockedSave() {
        fun game(slot: Int) = """{"slot":$slot,"playerName":"P$slot","currentWorld":"First Caves","worldData":
            {"First Caves":{"worldName":"First Caves","currentCave":0,
            "cavesData":{"Cave 1":{"caveName":"Cave 1","score":30,"opals":2,"time":10}}}}}"""
        Harness.writeSave("""{"game1":${game(1)},"game2":${game(2)},"game3":${game(3)},"game4":${game(4)}}""")
    }
}
