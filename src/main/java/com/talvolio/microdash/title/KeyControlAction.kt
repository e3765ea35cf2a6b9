/*
 * Turns typed buttons on the "MicroDashInput" device into menu moves on GameSelection, but only on
 * calls where the main menu's update schedule reports that an update is due.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.external.FFInput

object KeyControlAction : () -> Unit {

    override fun invoke() {
        if (MainMenu.menuUpdateSchedule.needsUpdate()) {
            val input = FFContext.input.getDevice("MicroDashInput")

            // The else-if chain handles at most one button per call, in this order. If RIGHT and
            // LEFT are both typed, only right() runs. ENTER and FIRE_1 both select.
            if (input.buttonTyped(FFInput.ButtonType.RIGHT)) GameSelection.right()
            else if (input.buttonTyped(FFInput.ButtonType.LEFT)) GameSelection.left()
            else if (input.buttonTyped(FFInput.ButtonType.UP)) GameSelection.up()
            else if (input.buttonTyped(FFInput.ButtonType.DOWN)) GameSelection.down()
            else if (input.buttonTyped(FFInput.ButtonType.ENTER)) GameSelection.select()
            else if (input.buttonTyped(FFInput.ButtonType.FIRE_1)) GameSelection.select()
            else if (input.buttonTyped(FFInput.ButtonType.QUIT)) GameSelection.back()
        }
    }
}
