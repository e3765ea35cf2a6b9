// Stand-in for the engine's desktop input devices: a keyboard read from GLFW key state on the libGDX window, and a game
// pad read from GLFW joysticks. Both poll once per frame step on the render thread, keep the held state and count the
// presses (down edges) per button, so a short tap between two queries of a menu is not lost. Without a GLFW window
// (headless) nothing is pressed and no pad is found.
package com.talvolio.firefly.libgdx

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics
import com.talvolio.firefly.external.FFInput
import com.talvolio.firefly.external.FFInput.ButtonType
import com.talvolio.firefly.external.InputSystem
import org.lwjgl.glfw.GLFW

object DesktopInput {

    /** The thread that owns the GLFW window (set by DesktopAppAdapter.create); GLFW is asked only there. */
    @Volatile
    internal var glfwThread: Thread? = null

    /** The libGDX window handle, or 0 when there is none or the caller is not on the GLFW thread. */
    internal fun windowHandle(): Long {
        if (Thread.currentThread() !== glfwThread) return 0L
        val graphics = Gdx.graphics as? Lwjgl3Graphics ?: return 0L
        return graphics.window.windowHandle
    }

    /** Held state and press counts of every button; `held` is filled by the device once per poll. */
    private class ButtonStates {
        val held = BooleanArray(ButtonType.values().size)
        val presses = IntArray(ButtonType.values().size)

        fun record(b: ButtonType, down: Boolean) {
            if (down && !held[b.ordinal]) presses[b.ordinal]++
            held[b.ordinal] = down
        }
    }

    class GLFWDesktopKeyboardInput : InputSystem.EdgeDevice(), InputSystem.Polled {

        private val keys = IntArray(ButtonType.values().size) { GLFW.GLFW_KEY_UNKNOWN }
        private val states = ButtonStates()

        fun mapKeyInput(b: ButtonType, glfwKey: Int) {
            keys[b.ordinal] = glfwKey
        }

        override fun poll() {
            val window = windowHandle()
            for (b in ButtonType.values()) {
                val key = keys[b.ordinal]
                states.record(b, window != 0L && key != GLFW.GLFW_KEY_UNKNOWN && GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS)
            }
        }

        override fun buttonPressed(b: ButtonType) = states.held[b.ordinal]

        override fun pressCount(b: ButtonType) = states.presses[b.ordinal]

        companion object : FFInput.DeviceType<GLFWDesktopKeyboardInput> {
            override fun create() = GLFWDesktopKeyboardInput()
        }
    }

    class GLFWControllerInput : InputSystem.EdgeDevice(), InputSystem.Polled {

        /** A joystick GLFW reports: its GLFW id and name. */
        class ControllerDefinition(val id: Int, val name: String)

        /** The last list GLFW gave; asked anew whenever it is read on the GLFW thread. */
        @Volatile
        private var definitions: List<ControllerDefinition> = scan() ?: emptyList()

        @Volatile
        private var controller: ControllerDefinition? = null

        /** Button index per ButtonType; directions also follow the first two axes and the first hat. */
        private val buttons = IntArray(ButtonType.values().size) { -1 }.also {
            it[ButtonType.FIRE_1.ordinal] = 1 // B
            it[ButtonType.FIRE_2.ordinal] = 0 // A
        }
        private val states = ButtonStates()

        /** Joysticks present, or null when GLFW may not be asked from this thread. */
        private fun scan(): List<ControllerDefinition>? {
            if (windowHandle() == 0L) return null
            return (GLFW.GLFW_JOYSTICK_1..GLFW.GLFW_JOYSTICK_LAST)
                .filter { GLFW.glfwJoystickPresent(it) }
                .map { ControllerDefinition(it, GLFW.glfwGetJoystickName(it) ?: "JOYSTICK ${it + 1}") }
        }

        fun getControllerDefinitions(): List<ControllerDefinition> {
            scan()?.let { definitions = it }
            return definitions
        }

        @get:JvmName("controllerDefinitionsProperty")
        val controllerDefinitions: List<ControllerDefinition>
            get() = getControllerDefinitions()

        fun setController(def: ControllerDefinition) {
            controller = def
        }

        fun mapButtonInput(b: ButtonType, button: Int) {
            buttons[b.ordinal] = button
        }

        override fun poll() {
            val id = controller?.id
            val present = id != null && windowHandle() != 0L && GLFW.glfwJoystickPresent(id)
            val pressed = GLFW.GLFW_PRESS.toByte()
            val buttonStates = if (present) GLFW.glfwGetJoystickButtons(id!!) else null
            val axes = if (present) GLFW.glfwGetJoystickAxes(id!!) else null
            val hats = if (present) GLFW.glfwGetJoystickHats(id!!) else null
            val hat = if (hats != null && hats.limit() > 0) hats.get(0).toInt() else 0
            val x = if (axes != null && axes.limit() > 0) axes.get(0) else 0f
            val y = if (axes != null && axes.limit() > 1) axes.get(1) else 0f
            for (b in ButtonType.values()) {
                val button = buttons[b.ordinal]
                var down = buttonStates != null && button >= 0 && button < buttonStates.limit() &&
                        buttonStates.get(button) == pressed
                if (present) down = down || when (b) {
                    ButtonType.UP -> y < -0.5f || hat and GLFW.GLFW_HAT_UP != 0
                    ButtonType.DOWN -> y > 0.5f || hat and GLFW.GLFW_HAT_DOWN != 0
                    ButtonType.LEFT -> x < -0.5f || hat and GLFW.GLFW_HAT_LEFT != 0
                    ButtonType.RIGHT -> x > 0.5f || hat and GLFW.GLFW_HAT_RIGHT != 0
                    else -> false
                }
                states.record(b, down)
            }
        }

        override fun buttonPressed(b: ButtonType) = states.held[b.ordinal]

        override fun pressCount(b: ButtonType) = states.presses[b.ordinal]

        companion object : FFInput.DeviceType<GLFWControllerInput> {
            override fun create() = GLFWControllerInput()
        }
    }
}
