package com.talvolio.microdash

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput.ButtonType
import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.RIGHT
import com.talvolio.firefly.external.InputSystem
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.microdash.world.PlaySystem
import java.io.File
import java.nio.file.Files

/**
 * Starts the game headless the way MicroDash.init does, with the save file in a temporary home, and plays it through a
 * key device of its own registered under the name of the game's first keyboard. Frames are stepped with a fixed clock.
 * Each test class runs in a JVM of its own (see pom.xml), so each boots the game once.
 */
object Harness {

    val home: File = Files.createTempDirectory("microdash-home").toFile()
    val saveFile = File(home, "microdash/microdash.sav")
    val keys = Keys()

    init {
        System.setProperty("user.home", home.absolutePath)
        // world1 then world2 from the classpath, in that order
        System.setProperty("microdash.production", "prod")
    }

    class Keys : InputSystem.EdgeDevice() {
        val held = HashSet<ButtonType>()
        private val counts = IntArray(ButtonType.values().size)
        override fun buttonPressed(b: ButtonType) = b in held
        override fun pressCount(b: ButtonType) = counts[b.ordinal]
        fun tap(b: ButtonType) { counts[b.ordinal]++ }
    }

    /** Boots to the main menu. */
    fun start() {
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

    fun stepUntil(maxFrames: Int = 5000, cond: () -> Boolean) {
        repeat(maxFrames) {
            if (cond()) return
            step()
        }
        check(cond()) { "condition not met; texts on screen: ${texts()}" }
    }

    /** Short presses, each followed by time for the menus' 20-per-second polls to see it. */
    fun press(vararg buttons: ButtonType) = buttons.forEach {
        keys.tap(it)
        step(6)
    }

    /** Holds buttons together for the given frames, then releases them. */
    fun hold(frames: Int, vararg buttons: ButtonType) {
        keys.held.addAll(buttons)
        step(frames)
        keys.held.removeAll(buttons.toSet())
        step()
    }

    /** The texts of all active text entities. */
    fun texts(): List<String> = Entity.withComponent(EText).map { FFContext[it.index, EText].ff_Text.toString() }

    fun hasText(part: String) = texts().any { part in it }

    /** Writes the save file (plain JSON, encrypted the game's way) before the game starts. */
    fun writeSave(json: String) {
        saveFile.parentFile.mkdirs()
        saveFile.writeText(Init.AES.encrypt(json, Init.secret)!!)
    }

    fun readSave(): String = Init.AES.decrypt(saveFile.readText(), Init.secret)!!

    /**
     * From the main menu: PLAY, slot 1 (a new game named "A" when empty), the world at [world] in the list, the cave at
     * [cave], then waits until the player is alive in the cave.
     */
    fun enterCave(world: Int = 0, cave: Int = 0) {
        press(ENTER)
        if (Init.saveData.game1.playerName == "[[NO_NAME]]") {
            press(ENTER)
            // "A", then down to the last row and right to "n"
            press(ENTER, DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, ENTER)
        } else {
            press(ENTER)
        }
        step(30)
        repeat(world) { press(RIGHT); step(30) }
        press(ENTER)
        step(30)
        repeat(cave) { press(DOWN); step(20) }
        press(ENTER)
        stepUntil { PlaySystem.playState.lives >= 0 && nanoAlive() }
    }

    fun nanoAlive(): Boolean = com.talvolio.microdash.unit.systems.NanoSystem.alive
}
