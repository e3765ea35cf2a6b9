/*
 * Desktop app that runs graphics, tile and data setup once, then fits the base viewport to the
 * screen; resizes are ignored until that setup has finished.
 */
package com.talvolio.microdash

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.libgdx.DesktopAppAdapter

class MicroDash: DesktopAppAdapter() {

    override val title: String get() = "Micro Dash"
    private var init = false

    override fun init() {
        Init.initGraphics()
        Init.initTiles()
        Init.loadData()

        init = true
        resize(FFContext.screenWidth, FFContext.screenHeight)
    }

    override fun resize(width: Int, height: Int) {
        if (init)
            fitBaseViewportToScreen(width, height, Init.DEFAULT_SCREEN_WIDTH, Init.DEFAULT_SCREEN_HEIGHT, true)
    }

    override fun pause() {
    }
}
