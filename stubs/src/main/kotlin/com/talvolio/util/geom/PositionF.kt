// Stand-in for the engine's PositionF: a mutable point of Float coordinates that callers reuse and
// overwrite in place.
package com.talvolio.util.geom

class PositionF(var x: Float = 0f, var y: Float = 0f) {

    operator fun invoke(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    operator fun invoke(x: Int, y: Int) = invoke(x.toFloat(), y.toFloat())

    // Copies the other position's coordinates into this one.
    operator fun invoke(other: PositionF) = invoke(other.x, other.y)

    // Moves this position by the vector, in place; nothing is returned.
    operator fun plus(v: Vector2f) {
        x += v.dx
        y += v.dy
    }
}
