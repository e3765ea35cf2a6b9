// Stand-in for the engine's RGBColor: a mutable colour with Float channels in 0..1, copied in place
// by invoke and set.
package com.talvolio.util.graphics

class RGBColor(var r: Float, var g: Float, var b: Float, var a: Float) {

    constructor(other: RGBColor) : this(other.r, other.g, other.b, other.a)

    operator fun invoke(r: Float, g: Float, b: Float, a: Float) {
        this.r = r
        this.g = g
        this.b = b
        this.a = a
    }

    operator fun invoke(other: RGBColor) = invoke(other.r, other.g, other.b, other.a)

    fun set(other: RGBColor) = invoke(other)

    companion object {
        // Channels given as 0..255.
        fun of(r: Int, g: Int, b: Int, a: Int) = RGBColor(r / 255f, g / 255f, b / 255f, a / 255f)
    }
}
