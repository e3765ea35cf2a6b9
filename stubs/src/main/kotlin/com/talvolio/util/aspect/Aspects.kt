// Stand-in for the engine's Aspects: a set of aspects. Membership compares aspectType and
// aspectIndex, not identity, so an object that forwards to an aspect counts as that aspect.
package com.talvolio.util.aspect

class Aspects internal constructor(aspects: Array<out Aspect>) {

    private val keys = aspects.map { it.aspectType to it.aspectIndex }.toSet()

    operator fun contains(aspect: Aspect): Boolean = (aspect.aspectType to aspect.aspectIndex) in keys
}
