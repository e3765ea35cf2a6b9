package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.microdash.Components
import com.talvolio.microdash.unit.EUnit

internal object NanoSystemWaitingIdleAction : () -> Unit {
    /**
     * Runs when the waiting timeline finishes, stops it as blink and wiggle do and puts the unit
     * back to IDLE.
     */
    override fun invoke() {
        FFContext.deactivate(NanoSystem.waitingAnimationId)
        val control = FFContext[Components.PLAY_NANO_ENTITY, EUnit]
        control.state = EUnit.MDUnitState.IDLE
    }
}
