// Stand-in for the engine's desktop application adapter: the libGDX ApplicationListener the game subclasses. create()
// takes the screen size, titles the window, turns on GLFW sticky keys and calls the game's init(); render() runs one
// frame step with the real elapsed milliseconds, then clears the screen and draws through RenderingSystem;
// fitBaseViewportToScreen() fits the base screen into the window (letterboxed when the aspect is kept) and hands that
// viewport to RenderingSystem; dispose() frees the renderer's GL objects.
package com.talvolio.firefly.libgdx

import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.utils.viewport.FitViewport
import com.badlogic.gdx.utils.viewport.StretchViewport
import com.badlogic.gdx.utils.viewport.Viewport
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.graphics.rendering.RenderingSystem
import org.lwjgl.glfw.GLFW

abstract class DesktopAppAdapter : ApplicationListener {

    abstract val title: String

    abstract fun init()

    /** The viewport of the base screen, once fitted; until then the whole window is drawn to. */
    private var viewport: Viewport? = null

    /** Fraction of a millisecond carried to the next frame step, so the timer does not drift. */
    private var carryMs = 0f

    override fun create() {
        FFContext.screenWidth = Gdx.graphics.width
        FFContext.screenHeight = Gdx.graphics.height
        Gdx.graphics.setTitle(title)
        DesktopInput.glfwThread = Thread.currentThread()
        val window = DesktopInput.windowHandle()
        if (window != 0L) GLFW.glfwSetInputMode(window, GLFW.GLFW_STICKY_KEYS, GLFW.GLFW_TRUE)
        init()
    }

    override fun resize(width: Int, height: Int) {
    }

    /**
     * Fits the base screen (baseWidth x baseHeight) into a window of width x height: scaled as large as fits and
     * centred with bars when keepAspect, stretched over the whole window otherwise.
     */
    fun fitBaseViewportToScreen(width: Int, height: Int, baseWidth: Int, baseHeight: Int, keepAspect: Boolean) {
        val v = if (keepAspect) FitViewport(baseWidth.toFloat(), baseHeight.toFloat())
        else StretchViewport(baseWidth.toFloat(), baseHeight.toFloat())
        v.update(width, height, true)
        viewport = v
        RenderingSystem.setViewport(v)
    }

    override fun render() {
        val total = (Gdx.graphics.deltaTime * 1000f).coerceIn(0f, MAX_STEP_MS) + carryMs
        val elapsedMs = total.toLong()
        carryMs = total - elapsedMs
        FFContext.update(elapsedMs)

        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        viewport?.apply()
        RenderingSystem.render()
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun dispose() {
        RenderingSystem.dispose()
    }

    private companion object {
        /** A longer hitch (window dragged, debugger) counts as this many milliseconds. */
        const val MAX_STEP_MS = 100f
    }
}
