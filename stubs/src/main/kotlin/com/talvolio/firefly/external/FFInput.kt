// Stand-in for the engine's input contract: buttons, input devices and the named device registry.
package com.talvolio.firefly.external

interface FFInput {

    enum class ButtonType { UP, DOWN, LEFT, RIGHT, FIRE_1, FIRE_2, ENTER, QUIT, BUTTON_0 }

    interface InputDevice {
        /** Held now. */
        fun buttonPressed(b: ButtonType): Boolean
        /** Pressed since the last time this button was asked for; once per press. */
        fun buttonTyped(b: ButtonType): Boolean
    }

    /** The key of a device class, its companion. */
    interface DeviceType<D : InputDevice> {
        fun create(): D
    }

    fun <D : InputDevice> createDevice(name: String, type: DeviceType<D>): D
    fun createOrAdapter(name: String, vararg deviceNames: String): InputDevice
    fun getDevice(name: String): InputDevice
    fun <D : InputDevice> getDeviceOf(name: String): D
}
