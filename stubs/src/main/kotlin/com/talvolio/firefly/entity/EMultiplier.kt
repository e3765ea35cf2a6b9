// Stand-in for the engine's multiplier component: the entity is drawn once per (x, y) pair, relative to its transform.
// Pairs holding NaN are removed ones and are skipped.
package com.talvolio.firefly.entity

import com.talvolio.util.collection.DynFloatArray

class EMultiplier : EComponent() {
    var ff_Positions: DynFloatArray = DynFloatArray()

    companion object : EComponentType<EMultiplier>() {
        override fun createEmpty() = EMultiplier()
    }
}
