package com.talvolio.microdash.unit.systems

/**
 * This is the same deleteUnit handler, typed as (Int, Int) -> Unit, that the Load3 to Load6 units
 * assign to dispose.
 */
internal val SpecialItemSystemLoad7Dispose: (Int, Int) -> Unit = SpecialItemSystem::deleteUnit
