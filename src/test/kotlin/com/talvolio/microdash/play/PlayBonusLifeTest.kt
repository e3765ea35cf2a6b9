package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.RIGHT
import com.talvolio.firefly.external.FFInput.ButtonType.UP
import com.talvolio.microdash.Harness
import com.talvolio.microdash.world.PlayHeader
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PlayBonusLifeTest {

    // Job 30: world 1 cave 2 has bonusLiveScore 25: a diamond (10) gives no life, the emerald that lifts the score to
    // 30 gives one; a single large score gives at most one.
    @Test
    fun scoreAboveBonusGivesOneLife() {
        PlayKit.writeUnlockedSave()
        Harness.start()
        Harness.enterCave(0, 1)
        val play = PlaySystem.playState
        assertEquals(3, play.lives)

        holdUntil(UP, maxFrames = 1500) { nanoAt() == 1 to 2 }
        holdUntil(RIGHT, maxFrames = 1500) { nanoAt() == 2 to 2 }
        assertEquals(10, play.caveScore)
        assertEquals(3, play.lives)

        holdUntil(DOWN, maxFrames = 1500) { nanoAt() == 2 to 3 }
        holdUntil(RIGHT, maxFrames = 1500) { nanoAt() == 4 to 3 }
        holdUntil(DOWN, maxFrames = 1500) { nanoAt() == 4 to 4 }
        assertEquals(30, play.caveScore)
        assertEquals(4, play.lives)
        Harness.step(10)
        assertTrue(Harness.hasText("04&"), "${Harness.texts()}")

        // 30 + 100 = 130 is 105 above the last bonus mark (25): still one life only
        PlayHeader.addScore(100)
        assertEquals(5, play.lives)
    }
}
