package com.talvolio.microdash

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput.ButtonType
import com.talvolio.firefly.external.InputSystem
import com.talvolio.firefly.graphics.text.EText
import java.nio.file.Files

/**
 * Starts the game headless the way MicroDash.init does, with the save file in a temporary home, and plays it through a
 * key device of its own registered under the name of the game's first keyboard. Frames are stepped with a fixed clock.
 */
object Harness {

    val home = Files.createTempDirectory("microdash-home").toFile()
    val keys = Keys()

    class Keys : InputSystem.EdgeDevice() {
        val held = HashSet<ButtonType>()
        private val counts = IntArray(ButtonType.values().size)
        override fun buttonPressed(b: ButtonType) = b in held
        override fun pressCount(b: ButtonType) = counts[b.ordinal]
        fun tap(b: ButtonType) { counts[b.ordinal]++ }
    }

    /** Boots to the main menu; extra setup (a save file, properties) may run before. */
    fun start() {
        System.setProperty("user.home", home.absolutePath)
        Init.initGraphics()
        InputSystem.register(Init.INPUT_DEVICE_KEY1, keys)
        Init.initTiles()
        Init.loadData()
        // The worlds load on a thread of their own: give it real time.
        val deadline = System.currentTimeMillis() + 30_000
        while ("PLAY" !in texts() && System.currentTimeMillis() < deadline) {
            step()
            Thread.sleep(2)
        }
        stepUntil { "PLAY" in texts() }
    }

    fun step(frames: Int = 1, ms: Long = 17) = repeat(frames) { FFContext.update(ms) }

    fun stepUntil(maxFrames: Int = 3000, cond: () -> Boolean) {
        repeat(maxFrames) {
            if (cond()) return
            step()
        }
        check(cond()) { "condition not met; texts on screen: ${texts()}" }
    }

    /** One short press, then time for the menus' 20-per-second polls to see it. */
    fun press(vararg buttons: ButtonType) = buttons.forEach {
        keys.tap(it)
        step(6)
    }

    /** Holds a button for the given frames. */
    fun hold(b: ButtonType, frames: Int) {
        keys.held.add(b)
        step(frames)
        keys.held.remove(b)
        step()
    }

    /** The texts of all active text entities. */
    fun texts(): List<String> = Entity.withComponent(EText).map { FFContext[it.index, EText].ff_Text.toString() }
}
