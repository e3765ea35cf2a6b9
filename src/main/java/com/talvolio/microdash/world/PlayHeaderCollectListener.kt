/*
 * Forwards each MDUnitType it is invoked with straight to PlayHeader.collect.
 */
package com.talvolio.microdash.world

import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType

private object PlayHeaderCollectListener : (MDUnitType) -> Unit {
    override fun invoke(u: MDUnitType) =
        PlayHeader.collect(u)
}
