/*
 * Ends play after the pickup. It marks the game finished, deletes the big-diamond animation and
 * then resets its id to NO_COMP_ID, since the delete still needs that id. It then clears
 * PlayInfo.spriteBuilder, saves cave 0 and calls winGame.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.microdash.world.PlayInfo
import com.talvolio.microdash.world.PlaySystem

internal object PickupFinishAction : () -> Unit {
    override fun invoke() {
        PlaySystem.playState.gameFinished = true
        FFContext.deleteQuietly( SpecialItemSystem.bigDiamondAnimId )
        SpecialItemSystem.bigDiamondAnimId  = NO_COMP_ID
        PlayInfo.spriteBuilder = null

        PlaySystem.playState.saveCave( 0 )
        PlaySystem.winGame()
    }
}
