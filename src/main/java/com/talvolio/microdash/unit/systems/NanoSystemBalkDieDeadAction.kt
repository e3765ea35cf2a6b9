/*
 * Callback for the balk-die timeline that removes the nano unit, puts a SPACE unit at the player
 * position and marks the play entity DEAD.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.microdash.Components
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType

internal object NanoSystemBalkDieDeadAction : () -> Unit {
    override fun invoke() {
        NanoSystem.deactivateUnit()
        SpaceSystem.createUnit(NanoSystem.playerPositionX, NanoSystem.playerPositionY, MDUnitType.SPACE)
        // The state is set on the PLAY_NANO_ENTITY component, not on NanoSystem.entityId.
        val control = FFContext[Components.PLAY_NANO_ENTITY, EUnit]
        control.state = EUnit.MDUnitState.DEAD
    }
}
