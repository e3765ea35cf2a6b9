// Stand-in for the engine's device registry: devices by name, OR adapters that resolve their children by name on each
// query (an unknown name, such as the never created "VOID_INPUT_DEVICE", is a device that never fires), and edge
// detection for typed buttons. Safe to call from the loading thread.
package com.talvolio.firefly.external

import com.talvolio.firefly.external.FFInput.ButtonType
import java.util.concurrent.ConcurrentHashMap

object InputSystem : FFInput {

    private val devices = ConcurrentHashMap<String, FFInput.InputDevice>()

    /** Devices that poll hardware once per frame step. */
    interface Polled {
        fun poll()
    }

    private object NoDevice : FFInput.InputDevice {
        override fun buttonPressed(b: ButtonType) = false
        override fun buttonTyped(b: ButtonType) = false
    }

    /**
     * Reports a press once: true when held now and not held at the last query of that button, or when presses were
     * counted since that query (a short tap between two queries is not lost). A press that a poll (a frame step with
     * queries) could have seen but did not ask for is dropped at the next poll, so it does not act later on another screen.
     * A button that was neither asked for nor changed within [QUERY_GAP_MS] (the screens ask 20 times a second) moves its
     * baseline to each frame step, so a press made in play does not act on the next menu.
     */
    abstract class EdgeDevice : FFInput.InputDevice {
        private val heldAtLastQuery = BooleanArray(ButtonType.values().size)
        private val countAtLastQuery = IntArray(ButtonType.values().size)
        private val askedAt = LongArray(ButtonType.values().size) { -1L }
        private val heldAtPoll = BooleanArray(ButtonType.values().size)
        private val countAtPoll = IntArray(ButtonType.values().size)
        private var pollFrame = -1L
        private val heldSeen = BooleanArray(ButtonType.values().size)
        private val countSeen = IntArray(ButtonType.values().size)
        private val activeTime = LongArray(ButtonType.values().size)

        /** Presses seen so far; devices that poll count them. */
        open fun pressCount(b: ButtonType): Int = 0

        override fun buttonTyped(b: ButtonType): Boolean {
            if (pollFrame != frame) {
                for (c in ButtonType.values()) {
                    if (askedAt[c.ordinal] != pollFrame) {
                        heldAtLastQuery[c.ordinal] = heldAtPoll[c.ordinal]
                        countAtLastQuery[c.ordinal] = countAtPoll[c.ordinal]
                    }
                    heldAtPoll[c.ordinal] = buttonPressed(c)
                    countAtPoll[c.ordinal] = pressCount(c)
                }
                pollFrame = frame
            }
            askedAt[b.ordinal] = frame
            activeTime[b.ordinal] = time
            val now = buttonPressed(b)
            val count = pressCount(b)
            val typed = (now && !heldAtLastQuery[b.ordinal]) || count != countAtLastQuery[b.ordinal]
            heldAtLastQuery[b.ordinal] = now
            countAtLastQuery[b.ordinal] = count
            return typed
        }

        /** Before the devices poll: buttons idle since [QUERY_GAP_MS] before the previous step start anew. */
        internal fun forgetIdle(previousTime: Long) {
            for (c in ButtonType.values()) {
                val i = c.ordinal
                if (buttonPressed(c) != heldSeen[i] || pressCount(c) != countSeen[i]) activeTime[i] = previousTime
                heldSeen[i] = buttonPressed(c)
                countSeen[i] = pressCount(c)
                if (previousTime - activeTime[i] > QUERY_GAP_MS) {
                    heldAtLastQuery[i] = heldSeen[i]
                    heldAtPoll[i] = heldSeen[i]
                    countAtLastQuery[i] = countSeen[i]
                    countAtPoll[i] = countSeen[i]
                }
            }
        }
    }

    private class OrDevice(private val names: List<String>) : EdgeDevice() {
        override fun buttonPressed(b: ButtonType) = names.any { getDevice(it).buttonPressed(b) }
        override fun pressCount(b: ButtonType) = names.sumOf { (getDevice(it) as? EdgeDevice)?.pressCount(b) ?: 0 }
    }

    override fun <D : FFInput.InputDevice> createDevice(name: String, type: FFInput.DeviceType<D>): D =
        type.create().also { devices[name] = it }

    override fun createOrAdapter(name: String, vararg deviceNames: String): FFInput.InputDevice =
        OrDevice(deviceNames.toList()).also { devices[name] = it }

    override fun getDevice(name: String): FFInput.InputDevice = devices[name] ?: NoDevice

    @Suppress("UNCHECKED_CAST")
    override fun <D : FFInput.InputDevice> getDeviceOf(name: String): D = getDevice(name) as D

    /** Lets tests and hosts register a device of their own under a name the game reads. */
    fun register(name: String, device: FFInput.InputDevice) {
        devices[name] = device
    }

    /** Frame steps so far, and the clock of the latest one. */
    private var frame = 0L
    private var time = 0L
    private const val QUERY_GAP_MS = 100L

    internal fun update(now: Long) {
        frame++
        devices.values.forEach { if (it is EdgeDevice) it.forgetIdle(time) }
        time = now
        devices.values.forEach { if (it is Polled) it.poll() }
    }
}
