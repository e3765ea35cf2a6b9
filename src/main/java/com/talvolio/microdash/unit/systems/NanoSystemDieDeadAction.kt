package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.microdash.Components
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType

/**
 * Callback set by NanoSystemDieProperty that deactivates the nano unit, creates a SPACE unit at
 * the player position and sets the play entity's state to DEAD.
 */
internal object NanoSystemDieDeadAction : () -> Unit {
    override fun invoke() {
        NanoSystem.deactivateUnit()
        // The position is read from NanoSystem after deactivateUnit has been called.
        SpaceSystem.createUnit(NanoSystem.playerPositionX, NanoSystem.playerPositionY, MDUnitType.SPACE)
        val control = FFContext[Components.PLAY_NANO_ENTITY, EUnit]
        control.state = EUnit.MDUnitState.DEAD
    }
}
