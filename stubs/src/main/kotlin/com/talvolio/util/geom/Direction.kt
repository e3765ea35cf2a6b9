// Stand-in for the engine's Direction: the eight compass directions in clockwise order, plus NONE.
// y grows downward, so NORTH is y - 1 and SOUTH is y + 1.
package com.talvolio.util.geom

enum class Direction(internal val dx: Int, internal val dy: Int) {
    NORTH(0, -1),
    NORTH_EAST(1, -1),
    EAST(1, 0),
    SOUTH_EAST(1, 1),
    SOUTH(0, 1),
    SOUTH_WEST(-1, 1),
    WEST(-1, 0),
    NORTH_WEST(-1, -1),
    NONE(0, 0);

    // The east-west part of this direction: EAST, WEST or NONE.
    val horizontal: Direction
        get() = when (dx) {
            1 -> EAST
            -1 -> WEST
            else -> NONE
        }

    // The north-south part of this direction: NORTH, SOUTH or NONE.
    val vertical: Direction
        get() = when (dy) {
            1 -> SOUTH
            -1 -> NORTH
            else -> NONE
        }
}
