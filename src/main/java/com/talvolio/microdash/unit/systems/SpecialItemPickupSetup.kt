/*
 * Turns a controller into a short reward effect that grants score and sound on normal scheduler
 * updates, then deletes itself by its random name.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.control.SimpleController
import com.talvolio.microdash.Init
import com.talvolio.microdash.world.PlayHeader
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils

import java.util.UUID

internal object SpecialItemPickupSetup : (SimpleController) -> Unit {
    override fun invoke(it: SimpleController) {
        // A random UUID gives each controller its own name for the later delete.
        val name = UUID.randomUUID().toString()
        it.ff_Name = name
        var pickupCount = 0
        // Adds score and plays the collect sound five times, then removes this controller
        it.ff_ControlExpr = {
            if (PlayUtils.playScheduler.normal.needsUpdate()) {
                // Counts 0 to 4 give 500 points; the sixth update deletes.
                if (pickupCount < 5) {
                    PlayHeader.addScore(100)
                    PlaySystem.playFX(Init.Sounds.COLLECT_SPECIAL.soundInstId, 2)
                    pickupCount++
                } else {
                    FFContext.delete(SimpleController, name)
                }
            }
        }
    }
}
