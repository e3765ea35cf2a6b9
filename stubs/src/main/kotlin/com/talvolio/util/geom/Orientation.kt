// Stand-in for the engine's Orientation: the four axis directions. y grows downward, so NORTH is
// y - 1 and SOUTH is y + 1.
package com.talvolio.util.geom

enum class Orientation(internal val dx: Int, internal val dy: Int) {
    NORTH(0, -1),
    SOUTH(0, 1),
    WEST(-1, 0),
    EAST(1, 0)
}
