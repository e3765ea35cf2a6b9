/*
 * Starts the game in a resizable LWJGL3 window of the default screen size, with vsync and an idle
 * rate of 60 FPS; any throwable is only printed.
 */
@file:JvmName("MicroDashKt")

package com.talvolio.microdash

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration

fun main() {
    try {
        val config = Lwjgl3ApplicationConfiguration().apply {
            setResizable(true)
            setIdleFPS(60)
            useVsync(true)
            setWindowedMode(Init.DEFAULT_SCREEN_WIDTH, Init.DEFAULT_SCREEN_HEIGHT)
        }

        Lwjgl3Application(MicroDash(), config)


    } catch (t: Throwable) {
        t.printStackTrace()
    }
}
