// Stand-in for the engine's easing arithmetic shared by EasedProperty and EasedValue: the eased value at a time within
// a cycle, running backwards on odd cycles when the animation ping-pongs.
package com.talvolio.firefly.physics.animation.easing

import com.talvolio.util.geom.Easing

internal fun eased(start: Float, end: Float, type: Easing.Type, elapsed: Long, duration: Long, loops: Long, inverse: Boolean): Float {
    var t = if (duration > 0) elapsed.toFloat() / duration else 1f
    if (inverse && loops % 2 == 1L) t = 1f - t
    return start + (end - start) * type.apply(t)
}
