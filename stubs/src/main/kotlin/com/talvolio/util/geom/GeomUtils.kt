// Stand-in for the engine's GeomUtils: a float power, quarter turns of a Direction and moving a
// Position one or more cells. y grows downward, so NORTH is y - 1 and SOUTH is y + 1.
package com.talvolio.util.geom

import kotlin.math.pow

object GeomUtils {

    fun powf(base: Float, exp: Float): Float = base.pow(exp)

    // 90 degrees counter-clockwise, e.g. NORTH gives WEST. NONE stays NONE.
    fun rotateLeft2(direction: Direction): Direction = turn(direction, 6)

    // 90 degrees clockwise, e.g. NORTH gives EAST. NONE stays NONE.
    fun rotateRight2(direction: Direction): Direction = turn(direction, 2)

    // Eight compass entries come first in clockwise order, so a quarter turn is two steps.
    private fun turn(direction: Direction, steps: Int): Direction =
        if (direction == Direction.NONE) direction
        else Direction.values()[(direction.ordinal + steps) % 8]

    // The flag is accepted and ignored: the game only passes true and expects the plain move.
    @Suppress("UNUSED_PARAMETER")
    fun movePosition(pos: Position, direction: Direction, distance: Int = 1, flag: Boolean = true) {
        pos(pos.x + direction.dx * distance, pos.y + direction.dy * distance)
    }

    fun movePosition(pos: Position, orientation: Orientation, distance: Int = 1) {
        pos(pos.x + orientation.dx * distance, pos.y + orientation.dy * distance)
    }
}
