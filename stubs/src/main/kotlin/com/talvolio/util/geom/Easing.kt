// Stand-in for the engine's Easing: the easing curves the animations name, each mapping a progress
// t in 0..1 to an eased progress (0 at the start, 1 at the end).
package com.talvolio.util.geom

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sqrt

object Easing {

    enum class Type {
        LINEAR,
        EXPO_IN,
        CIRC_OUT,
        BACK_IN,
        SIN_IN;

        // t outside 0..1 is clamped first. BACK_IN dips slightly below 0 before rising to 1.
        fun apply(t: Float): Float {
            val p = t.coerceIn(0f, 1f)
            return when (this) {
                LINEAR -> p
                EXPO_IN -> if (p == 0f) 0f else 2f.pow(10f * (p - 1f))
                CIRC_OUT -> sqrt(1f - (p - 1f) * (p - 1f))
                BACK_IN -> p * p * (2.70158f * p - 1.70158f)
                SIN_IN -> 1f - cos(p * PI.toFloat() / 2f)
            }
        }
    }
}
