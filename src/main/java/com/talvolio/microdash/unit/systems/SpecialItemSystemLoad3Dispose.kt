package com.talvolio.microdash.unit.systems

/**
 * Passes (entityId, index) unchanged to the deleteUnit of the system given at construction.
 */
internal class SpecialItemSystemLoad3Dispose(
    private val system: SpecialItemSystem
) : (Int, Int) -> Unit {
    override fun invoke(entityId: Int, index: Int) {
        system.deleteUnit(entityId, index)
    }
}
