/*
 * Runs the title screen's main menu. Activation builds one text entity per slot label, stacked
 * downward by Y_STEP. It also creates the pointer animation, highlights the first entry and
 * registers a per-update listener. On each tick the update scheduler lets through, that listener
 * counts down, now and then spawns a random decoration with a sound, and reads input to move or
 * act on the selection. Deactivation should follow activation: it removes the listener, deletes
 * the entities and decorations, and clears the nano system.
 */
package com.talvolio.microdash.title

import com.badlogic.gdx.Gdx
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
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.util.collection.DynArray
import com.talvolio.util.geom.PositionF
import kotlin.random.Random

object MainMenu : Activation {

    private val textColor = Init.Colors.GREY_1.get()
    private val selectionColor = Init.Colors.RED_4.get()

    /**
     * Entity ids of the slot texts in slot order, so an id's index equals its selection value;
     * filled by activate and emptied by deactivate.
     */
    private val componentIds = DynArray.of<CompId>(5, 5)
    private val slots = arrayOf("PLAY", "INFO", "OPTIONS", "QUIT")

    internal var menuUpdateSchedule = FFContext.timer.createUpdateScheduler(20f)
    private val decorations = arrayOf<DecoBuilder>(
        DecoUpDown,
        DecoCircle,
        DecoButterfly,
        DecoGhost
    )
    private val activeDecorations = DynArray.of<Activation>(50, 20)
    /**
     * Scheduled ticks left before a decoration may spawn; starting at 500 delays the first spawn,
     * and each spawn resets it to 50.
     */
    private var decorationCount = 500

    override fun activate() {
        Init.Sounds.ENEMY_SPAWN.activate()
        // create button components
        slots.forEachIndexed { index, text ->
            componentIds + Entity.buildAndActivate {
                ff_With(ETransform) {
                    ff_View(Components.TITLE_VIEW)
                    ff_Position(POSITION_X, POSITION_Y + index * Y_STEP)
                    ff_Scale(SCALE, SCALE)
                }
                ff_With(EText) {
                    ff_FontAsset(Components.FONT_1)
                    ff_Text.append(text)
                    ff_Tint(textColor)
                }
            }
        }
        // create pointer nano animation instance
        val pointerId = NanoSystem.createMainMenuNano()
        // Keeps the pointer's position object so up and down can shift it in place by Y_STEP.
        pointer = FFContext[pointerId, ETransform].ff_Position

        // select first
        selection = 0
        // Matches selection 0 so the highlighted text and the selection agree from the start.
        FFContext[componentIds[0]!!, EText].ff_Tint(selectionColor)

        // register control on update
        FFContext.registerListener(FFApp.UpdateEvent, control)
    }

    override fun deactivate() {
        FFContext.disposeListener(FFApp.UpdateEvent, control)
        componentIds.forEach(FFContext::delete)
        componentIds.clear()
        activeDecorations.forEach { it.deactivate() }
        activeDecorations.clear()
        NanoSystem.clearSystem()

        Init.Sounds.ENEMY_SPAWN.deactivate()
    }

    const val POSITION_Y = 260
    const val POSITION_X = 400
    const val Y_STEP = 60
    const val SCALE = 4f

    const val DECO_X_LEFT = 20
    const val DECO_X_RIGHT = 900
    const val DECO_Y_TOP = 190
    const val DECO_Y_BOTTOM = 510
    const val DECO_MAX_STEP = 10


    /**
     * Stays -1 until activate sets it; up and down keep it within 0..3.
     */
    private var selection = -1
    private var pointer: PositionF? = null
    private val control: () -> Unit = {
        if (menuUpdateSchedule.needsUpdate()) {
            if (decorationCount > 0) decorationCount--

            if (decorationCount <= 0 && Random.nextInt(100) < 20) {
                val index = Random.nextInt(decorations.size)

                val deco = decorations[index].build()
                deco.activate()
                FFContext.audio.playSound(
                    Init.Sounds.ENEMY_SPAWN.soundInstId,
                    2,
                    false,
                    Init.fxVolume,
                    1f,
                    0f
                )
                activeDecorations.add(deco)
                decorationCount = 50
            }

            // The else-if chain handles at most one action per tick, with UP checked first.
            val input = FFContext.input.getDevice("MicroDashInput")
            if (input.buttonTyped(FFInput.ButtonType.UP)) {
                up()
            } else if (input.buttonTyped(FFInput.ButtonType.DOWN)) {
                down()
            } else if (input.buttonTyped(FFInput.ButtonType.ENTER)) {
                take()
            } else if (input.buttonTyped(FFInput.ButtonType.FIRE_1)) {
                take()
            }
        }
    }

    private fun up() {
        // At the top entry, nothing changes: the pointer and tints stay as they are.
        if (selection <= 0) return
        else selection--

        NanoSystem.stopMainMenuNanoAnimation()

        // Example: going from selection 2 to 1 lowers the pointer's y by 60, tints entry 1 with
        // selectionColor and returns entry 2 to textColor.
        pointer!!.y -= Y_STEP
        FFContext[componentIds[selection]!!, EText].ff_Tint(selectionColor)
        FFContext[componentIds[selection + 1]!!, EText].ff_Tint(textColor)
    }

    private fun down() {
        // 3 is the last index of the four slots, so the selection cannot move past QUIT.
        if (selection >= 3) return
        else selection++

        NanoSystem.stopMainMenuNanoAnimation()

        pointer!!.y += Y_STEP
        FFContext[componentIds[selection]!!, EText].ff_Tint(selectionColor)
        FFContext[componentIds[selection - 1]!!, EText].ff_Tint(textColor)
    }

    private fun take() {
        // Cases follow the slot order PLAY, INFO, OPTIONS, QUIT.
        when (selection) {
            0 -> GameSelection.activateGameSelection()
            1 -> Title.activateMenu(Info1)
            2 -> Title.activateMenu(Options)
            3 -> Gdx.app.exit()
        }
    }

}
