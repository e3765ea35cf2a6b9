package com.talvolio.microdash.unit.systems

/**
 * Hands both coordinates to the given system's pickupAction and returns its result unchanged.
 */
internal class SpecialItemSystemCreateUnit331(private val system: SpecialItemSystem) : (Int, Int) -> Boolean {
    override fun invoke(p1: Int, p2: Int): Boolean {
        return system.pickupAction(p1, p2)
    }
}
