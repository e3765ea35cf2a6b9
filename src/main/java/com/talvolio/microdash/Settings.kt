/*
 * User settings, which default to windowed mode, both volumes at 0.3 and a play screen scale of 5.
 */
package com.talvolio.microdash

class Settings(
    var fullscreen: Boolean = false,
    var fxVolume: Float = 0.3f,
    var soundVolume: Float = 0.3f,
    var playScreenScale: Int = 5
)
