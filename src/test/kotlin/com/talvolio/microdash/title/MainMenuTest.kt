package com.talvolio.microdash.title

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.graphics.GL20
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput.ButtonType.DOWN
import com.talvolio.firefly.external.FFInput.ButtonType.ENTER
import com.talvolio.firefly.external.FFInput.ButtonType.FIRE_1
import com.talvolio.firefly.external.FFInput.ButtonType.QUIT
import com.talvolio.firefly.external.FFInput.ButtonType.UP
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.microdash.Components
import com.talvolio.microdash.Harness
import com.talvolio.microdash.Harness.hasText
import com.talvolio.microdash.Harness.press
import com.talvolio.microdash.Init
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy

/** Sets Gdx.app, Gdx.graphics and Gdx.gl to stand-ins that return defaults; gives the calls they get, e.g. "exit()". */
internal fun fakeGdx(): List<String> {
    val calls = mutableListOf<String>()
    fun <T> fake(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
        calls += "${m.name}(${args?.joinToString() ?: ""})"
        when (m.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            java.lang.Float.TYPE -> 0f
            else -> null
        }
    })
    Gdx.app = fake(Application::class.java)
    Gdx.graphics = fake(Graphics::class.java)
    Gdx.gl = fake(GL20::class.java)
    return calls
}

/** The main menu is shown (the scroller text may hold "PLAY" too, so the whole text is compared). */
internal fun onMainMenu() = "PLAY" in Harness.texts()

/** The text component showing exactly [text]. */
internal fun textOf(text: String): EText =
    Entity.withComponent(EText).map { FFContext[it.index, EText] }.single { it.ff_Text.toString() == text }

/** The rows of [rows] drawn in the selection colour. */
internal fun redRows(vararg rows: String): List<String> {
    val red = Init.Colors.RED_4.get()
    return rows.filter { textOf(it).ff_Tint.let { c -> c.r == red.r && c.g == red.g && c.b == red.b } }
}

class MainMenuTest {

    private val rows = arrayOf("PLAY", "INFO", "OPTIONS", "QUIT")
    private fun selected() = redRows(*rows).single()
    private fun pointer() = FFContext[Components.PLAY_NANO_ENTITY, ETransform].ff_Position.let { it.x to it.y }

    @Test
    fun `moves without wrapping, points the Nano at the row and opens each entry`() {
        // Job 2: the main menu (red highlight, Nano pointer at x 350 moving 60 px a row, no wrap, ESC ignored,
        // ENTER or SPACE chooses PLAY, INFO or OPTIONS)
        val calls = fakeGdx()
        Harness.start()
        assertTrue(rows.all { it in Harness.texts() })
        assertEquals("PLAY" to (350f to 260f), selected() to pointer())

        press(UP, QUIT)
        assertEquals("PLAY" to (350f to 260f), selected() to pointer())
        assertFalse("exit()" in calls)
        press(DOWN, DOWN, DOWN, DOWN)
        assertEquals("QUIT" to (350f to 440f), selected() to pointer())
        press(UP, UP)
        assertEquals("INFO" to (350f to 320f), selected() to pointer())

        press(FIRE_1)
        assertTrue("ROCK" in Harness.texts() && !onMainMenu(), "Info1 replaces the menu")
        press(QUIT)
        assertEquals("PLAY", selected())
        press(ENTER)
        assertTrue("EMPTY" in Harness.texts() && !onMainMenu(), "PLAY opens the slot screen")
        press(QUIT, DOWN, DOWN, ENTER)
        assertTrue(hasText("SOUND VOLUME") && !onMainMenu(), "OPTIONS opens the options")
        press(QUIT)
        assertEquals("PLAY", selected())
    }
}
