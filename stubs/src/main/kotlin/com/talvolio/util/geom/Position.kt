// Stand-in for the engine's Position: a mutable point of Int coordinates that callers reuse and
// overwrite in place.
package com.talvolio.util.geom

class Position(var x: Int = 0, var y: Int = 0) {

    operator fun invoke(x: Int, y: Int) {
        this.x = x
        this.y = y
    }

    // Copies the other position's coordinates into this one.
    operator fun invoke(other: Position) = invoke(other.x, other.y)
}
