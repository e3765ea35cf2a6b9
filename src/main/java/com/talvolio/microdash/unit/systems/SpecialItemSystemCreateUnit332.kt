package com.talvolio.microdash.unit.systems

/**
 * Hands both coordinates to the given system's deleteUnit and returns nothing.
 */
internal class SpecialItemSystemCreateUnit332(private val system: SpecialItemSystem) : (Int, Int) -> Unit {
    override fun invoke(p1: Int, p2: Int) {
        system.deleteUnit(p1, p2)
    }
}
