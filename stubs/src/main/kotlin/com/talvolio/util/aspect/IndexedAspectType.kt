// Stand-in for the engine's IndexedAspectType: an AspectType that numbers the aspects it creates
// 0, 1, 2, ... and groups them into Aspects sets.
package com.talvolio.util.aspect

class IndexedAspectType(val name: String) : AspectType {

    private var nextIndex = 0

    fun createAspect(name: String): Aspect = IndexedAspect(nextIndex++, name, this)

    fun createAspects(vararg aspects: Aspect): Aspects = Aspects(aspects)

    private class IndexedAspect(
        override val aspectIndex: Int,
        override val aspectName: String,
        override val aspectType: AspectType
    ) : Aspect
}
