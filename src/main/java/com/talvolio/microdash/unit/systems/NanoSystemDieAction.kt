/*
 * Starts the nano unit's death: NanoSystem.alive is cleared, the entity's state becomes DIE, and
 * the die animation is activated.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.microdash.unit.EUnit

internal object NanoSystemDieAction : (Int, Int) -> Unit {
    override fun invoke(x: Int, y: Int) {
        NanoSystem.alive = false
        // The component is looked up by NanoSystem.entityId here, whereas the DEAD step uses
        // PLAY_NANO_ENTITY.
        val control = FFContext[NanoSystem.entityId, EUnit]
        control.state = EUnit.MDUnitState.DIE
        FFContext.activate(NanoSystem.dieAnimationId)
    }
}
