package com.talvolio.microdash.title

import com.fasterxml.jackson.databind.ObjectMapper
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.audio.AudioSystem
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.graphics.text.ETextMeta
import com.talvolio.microdash.Harness
import com.talvolio.microdash.Harness.hasText
import com.talvolio.microdash.Init
import com.talvolio.microdash.MicroDash
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import com.badlogic.gdx.utils.GdxNativesLoader
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.io.RandomAccessFile

class StartupTest {

    @Test
    fun `shows the loading text, then the title, and replaces an unreadable save file`() {
        // Job 1: MicroDash.create (title "Micro Dash") shows "THE STORY IS LOADING" turning red letter by letter, then
        // the title screen; an unreadable save file is reported and replaced by a default one
        val calls = fakeGdx()
        val save = Harness.saveFile
        save.parentFile.mkdirs()
        // A pipe as save file holds the loading thread at its first read until the test writes into it.
        assertEquals(0, ProcessBuilder("mkfifo", save.path).start().waitFor())
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) = out.write(b).also { stdout.write(b) }
        }, true))

        GdxNativesLoader.load() // the viewport fitted at start-up uses libGDX's native matrix code
        MicroDash().create()
        assertTrue("setTitle(Micro Dash)" in calls)
        assertTrue(hasText("THE STORY IS LOADING") && !onMainMenu())
        val loading = Entity.withComponent(EText).single { "LOADING" in FFContext[it.index, EText].ff_Text }
        val letter = FFContext[loading.index, ETextMeta].ff_Resolver!!
        assertNull(letter(0))
        Harness.step(6) // one tick of 12 per second
        assertEquals(Init.Colors.RED_5.get().r, letter(0)?.ff_Tint?.r)
        assertNull(letter(1))

        RandomAccessFile(save, "rw").use { // opened for reading and writing, a pipe does not wait for the other side
            save.delete()
            it.write("not a save file".toByteArray())
        }
        val deadline = System.currentTimeMillis() + 30_000
        while (!onMainMenu() && System.currentTimeMillis() < deadline) {
            Harness.step()
            Thread.sleep(2)
        }
        System.setOut(stdout)
        val texts = Harness.texts()
        assertTrue(listOf("JANE'S", "AN OMEGA PRODUCTION", "PLAY", "INFO", "OPTIONS", "QUIT").all { it in texts }, "$texts")
        assertFalse(hasText("LOADING"))
        assertEquals(1, AudioSystem.playing.size, "the title music loops")
        assertTrue("Failed to load game state from file. Create and save new game state." in out.toString())
        val json = ObjectMapper().readTree(Harness.readSave())
        assertEquals(0.3, json["settings"]["soundVolume"].asDouble(), 1e-6)
        assertEquals("[[NO_NAME]]", json["game1"]["playerName"].asText())
    }
}
