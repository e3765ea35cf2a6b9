/*
 * Info2 is a title-screen page that shows one scaled, randomly tinted text entity holding the
 * control bindings and credits, and reacts to input while it is shown. activate builds the entity
 * and registers keyControl on the update event, and deactivate undoes both by disposing that
 * listener and deleting every id held in componentIds.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.microdash.Activation
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.util.collection.DynArray
import kotlin.random.Random

object Info2 : Activation {

    private const val TEXT_SCALE=1.6f
    private const val POSITION_Y = 20
    private const val POSITION_X = 100
    private val componentIds = DynArray.of<CompId>(5, 5)

    /**
     * Held in a val so the same lambda instance is registered in activate and disposed in
     * deactivate. Input is read only on ticks where the main menu schedule reports an update is
     * due.
     */
    private val keyControl = {
        if( MainMenu.menuUpdateSchedule.needsUpdate() ) {
            with(FFContext.input.getDevice("MicroDashInput")) {
                when {
                    // If QUIT and FIRE_1 are both typed in one tick, the when takes QUIT first.
                    buttonTyped(FFInput.ButtonType.QUIT) -> Title.activateMenu(Info1)
                    buttonTyped(FFInput.ButtonType.FIRE_1) -> Title.activateMenu(MainMenu)
                }
            }
        }
        Unit
    }

    override fun activate() {

        // nextInt(2, 31) yields an index from 2 to 30, so Colors needs at least 31 entries or the
        // lookup throws.
        val textColor = Init.Colors.values()[Random.nextInt(2, 31)].get()

        componentIds + Entity.buildAndActivate {

            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                // This places the text at x 100 and y 180.
                ff_Position(POSITION_X, POSITION_Y + 160)
                ff_Scale(TEXT_SCALE, TEXT_SCALE)
            }

            ff_With(EText) {
                ff_FontAsset(Components.FONT_1)
                ff_Text.append(creation)
                ff_Tint(textColor)
            }
        }

        FFContext.registerListener(FFApp.UpdateEvent, keyControl)

    }

    override fun deactivate() {
        FFContext.disposeListener(FFApp.UpdateEvent, keyControl)
        componentIds.forEach { FFContext.delete(it) }
        // Clearing after deleting keeps a later deactivate from deleting ids that are already
        // gone.
        componentIds.clear()
    }

    /**
     * toUpperCase runs once, when the object is initialised, so every activation reuses the same
     * string.
     */
    private val creation =
            """  
   Up................W:Arrow UP.....Gamepad.........Up
   Right.............D:Arrow Right..Gamepad......Right
   Down..... ........S:Arrow Down...Gamepad.......Down
   Left..............A:Arrow Left...Gamepad.......Left
   Set bomb..........Right ALT......Gamepad..........A
   Select:Grab.......Space..........Gamepad..........B
   Back:Pause........Escape.........Gamepad.....Select


   Story-Design................................Pat Doe
   Programming.................................Pat Doe
   Graphics....................................Pat Doe
   Color Palette...........................Dawnbringer
   Music...........................Ana Ruiz * Lou Kent
   Testing.......................Ann:Bob:Carl:Dora:Eve
   ...........................Finn:Gus:Hal:Ida:Jon:Kim
   Original.....................Peter Liepa:Chris Gray
   ................................First Star Software
   ...................................................
   Donation..............................games.example
   ...........................Very appreciated Thanks!""".toUpperCase()

}
