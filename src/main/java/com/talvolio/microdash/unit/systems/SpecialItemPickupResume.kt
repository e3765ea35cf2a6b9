/*
 * Stores the current special item batch index as the awarded batch before resuming play.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.microdash.world.PlaySystem

internal object SpecialItemPickupResume : ()->Unit {
    override operator fun invoke() {
        PlaySystem.playState.awardedBatch = SpecialItemSystem.batchIndex()
        PlaySystem.continuePlay()
    }
}
