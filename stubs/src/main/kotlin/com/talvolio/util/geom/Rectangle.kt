// Stand-in for the engine's Rectangle: a mutable Int rectangle whose top-left corner is kept in
// pos, so x and y read and write pos.
package com.talvolio.util.geom

class Rectangle(x: Int = 0, y: Int = 0, var width: Int = 0, var height: Int = 0) {

    val pos = Position(x, y)

    var x: Int
        get() = pos.x
        set(value) { pos.x = value }

    var y: Int
        get() = pos.y
        set(value) { pos.y = value }

    operator fun invoke(x: Int, y: Int, width: Int, height: Int) {
        pos(x, y)
        this.width = width
        this.height = height
    }
}
