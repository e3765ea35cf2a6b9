@file:JvmName("MicroDashKt")

package com.talvolio.microdash

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration

fun main() {
    // Any Throwable during startup is printed here rather than propagated out of main.
    try {
        val config = Lwjgl3ApplicationConfiguration().apply {
            this.setResizable(true)
            this.setIdleFPS(60)
            this.useVsync(true)
            this.setWindowedMode(960, 640)
        }

        Lwjgl3Application(MicroDash(), config)


    } catch (t: Throwable) {
        t.printStackTrace()
    }
}
