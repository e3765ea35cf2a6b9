/*
 * Counts sprite entities on the main menu over time to check when decorations appear and that
 * leaving the menu takes them away. The first count is taken right after start, with only the Nano
 * pointer shown.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.QUIT
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.microdash.Harness
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DecorationsTest {

    private fun sprites() = Entity.withComponent(ESprite).size

    @Test
    fun `decorations come after 500 menu ticks, 50 ticks apart, and leave with the menu`() {
        // Job 2: main-menu decorations (first after 500 ticks at 20 Hz, then at least 50 ticks between spawns)
        fakeGdx()
        Harness.start()
        val base = sprites()
        // At three steps a tick, 1400 steps stay under 500 ticks.
        Harness.step(1400) // about 466 ticks
        assertEquals(base, sprites(), "no decoration before 500 ticks")
        // Waits at most 3000 steps for the first extra sprite.
        Harness.stepUntil(3000) { sprites() > base }
        val first = sprites()
        // 140 steps at three a tick stay under the 50-tick gap, so the count may not rise again.
        repeat(140) { // about 46 ticks
            Harness.step()
            assertTrue(sprites() <= first, "no second decoration within 50 ticks")
        }
        Harness.press(DOWN, DOWN, ENTER)
        assertEquals(base - 1, sprites(), "options: decorations and Nano pointer are gone")
        // QUIT is tapped and the test steps until the menu is back, rather than running a fixed
        // number of steps.
        Harness.keys.tap(QUIT)
        Harness.stepUntil { onMainMenu() }
        assertEquals(base, sprites(), "back in the menu: only the Nano pointer again")
    }
}
