package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.control.SimpleController
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayUtils

class NanoSystemLoad2 internal constructor()
    : (SimpleController) -> Unit  {

    override fun invoke(controller: SimpleController) {
        controller.ff_ControlExpr = {
            if (PlayUtils.playScheduler.slow.needsUpdate()) {
                val toRemove = mutableListOf<NanoSystem.ActiveSecret>()
                for (activeSecret in NanoSystem.activeSecrets) {
                    activeSecret.lastSpawn ++
                    if (activeSecret.lastSpawn > activeSecret.secret.interval) {
                        activeSecret.lastSpawn = 0
                        activeSecret.count ++
                        if (activeSecret.count >= activeSecret.secret.spawn) {
                            toRemove += activeSecret
                        }
                        if (PlayUtils.isOfType(activeSecret.secret.x, activeSecret.secret.y, MDUnitType.SPACE)) {
                            MDUnitSystem.systemForType(activeSecret.secret.unit).createUnit(
                                    activeSecret.secret.x, activeSecret.secret.y, activeSecret.secret.unit)
                        }
                    }
                }
                // Removal waits until after the loop.
                NanoSystem.activeSecrets.removeAll(toRemove)
            }
        }
    }
}
