/*
 * Builds and drives the four-row options menu on the title screen. Activation spawns one text
 * entity per slot, appends the current sound volume, FX volume and fullscreen state, highlights
 * the first row and registers a per-frame key listener. That listener moves the highlight and
 * changes the selected setting. Each change is written into Init.saveData settings, saved at once,
 * and the row text is rebuilt from the slot label plus the new value. Deactivation removes the
 * listener and deletes and clears the entity ids, which every index lookup depends on.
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
import com.talvolio.firefly.libgdx.DesktopInput
import com.talvolio.microdash.Activation
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.util.collection.DynArray

object Options: Activation {

    private const val POSITION_Y = 260
    private const val POSITION_X = 200
    private const val Y_STEP = 60
    private val textColor = Init.Colors.GREY_1.get()
    private val selectionColor = Init.Colors.RED_4.get()

    /**
     * Entity ids in slot order, so index i is the row showing slots[i]. It is filled by activate
     * and emptied by deactivate.
     */
    private val componentIds: DynArray<CompId> = DynArray.of()
    private val slots = arrayOf(
            "SOUND VOLUME",
            "FX VOLUME",
            "FULLSCREEN",
            "EDIT GAMES"
    )
    /**
     * Stays -1 until activate sets it to 0. After that, up and down keep it within 0..3.
     */
    private var selection = -1

    override fun activate() {
        slots.forEachIndexed { index, s ->
            componentIds.plus(Entity.buildAndActivate {
                ff_With(ETransform) {
                    ff_View(Components.TITLE_VIEW)
                    // Rows are stacked by Y_STEP, so index 3 lands at y = 260 + 3 * 60 = 440.
                    ff_Position(POSITION_X, POSITION_Y + (index * Y_STEP))
                    ff_Scale (4f, 4f)
                }
                ff_With(EText) {
                    ff_FontAsset(Components.FONT_1)
                    ff_Text.append(s)
                    ff_Tint(textColor)
                }
            })
        }
        // Volumes are stored as floats from 0 to 1 and shown in tenths, truncated. For example,
        // 0.35 * 10 = 3.5 displays as 3. The spaces differ per row so the values line up after
        // labels of different lengths.
        FFContext.get(componentIds[0]!!, EText).ff_Text.append("  " + (Init.saveData.settings.soundVolume * 10).toInt())
        FFContext.get(componentIds[1]!!, EText).ff_Text.append("     " + (Init.saveData.settings.fxVolume * 10).toInt())
        FFContext.get(componentIds[2]!!, EText).ff_Text.append("    " + if (Gdx.graphics.isFullscreen) "ON" else "OFF")

        selection = 0
        // Only the first row starts tinted with the selection colour, matching selection = 0.
        FFContext.get(componentIds[0]!!, EText).ff_Tint(selectionColor)

        val gamePad = FFContext.input.getDeviceOf<DesktopInput.GLFWControllerInput>("MicroDashInput_Pad")
        val input = mutableListOf("KEYBOARD")
        if (!gamePad.controllerDefinitions.isEmpty()) {
            gamePad.controllerDefinitions.forEach { input += it.name.toUpperCase() }
        }

        // Registered after selection and the row tints are set, so the first key press already
        // sees a valid row.
        FFContext.registerListener(FFApp.UpdateEvent, keyControl)
    }

    override fun deactivate() {
        FFContext.disposeListener(FFApp.UpdateEvent, keyControl)
        componentIds.forEach { FFContext.delete(it) }
        componentIds.clear()
    }

    internal fun up() {
        if (selection > 0) {
            --selection
            // The new row is tinted first, then the row it came from, one below, is reset to the
            // plain text colour.
            FFContext.get(componentIds[selection]!!, EText).ff_Tint(selectionColor)
            FFContext.get(componentIds[selection + 1]!!, EText).ff_Tint(textColor)
        }
    }

    internal fun down() {
        // 3 is the last index of slots, so the highlight cannot move past "EDIT GAMES".
        if (selection < 3) {
            ++selection
            FFContext.get(componentIds[selection]!!, EText).ff_Tint(selectionColor)
            FFContext.get(componentIds[selection - 1]!!, EText).ff_Tint(textColor)
        }
    }

    /**
     * Rows 0 and 1 ignore this call; volumes change only through plus and minus.
     */
    internal fun take() {
        when (selection) {
            2 -> toggleFullscreen()
            3 -> GameSelection.activateEditSelection()
        }
    }

    internal fun plus() {
        when (selection) {
            0 -> {
                // Each press adds 0.05, so two presses raise the shown tenth by one. A value
                // pushed above 1 is clamped back to 1.
                Init.saveData.settings.let {
                    it.soundVolume += 0.05f
                    if (Init.saveData.settings.soundVolume > 1f)
                        Init.saveData.settings.soundVolume = 1f
                }
                FFContext.get(componentIds[0]!!, EText).ff_Text
                        .clear()
                        .append(slots[0])
                        .append("  " + (Init.saveData.settings.soundVolume * 10).toInt())
            }
            1 -> {
                Init.saveData.settings.let {
                    it.fxVolume += 0.05f
                    if (Init.saveData.settings.fxVolume > 1f)
                        Init.saveData.settings.fxVolume = 1f
                }
                FFContext.get(componentIds[1]!!, EText).ff_Text
                        .clear()
                        .append(slots[1])
                        .append("     " + (Init.saveData.settings.fxVolume * 10).toInt())
                // Plays an effect after the change, so the player hears the new FX level.
                Title.playFX()
            }
            2 -> toggleFullscreen()
        }

        // Runs whichever row is selected, so the settings are saved and the title sound refreshed
        // even on rows that did not change.
        Init.saveData()
        Title.updateTitleSound()
    }

    internal fun minus() {
        when (selection) {
            0 -> {
                Init.saveData.settings.let {
                    it.soundVolume -= 0.05f
                    // Clamped so the volume never drops below 0, which keeps the display at 0.
                    if (Init.saveData.settings.soundVolume < 0f)
                        Init.saveData.settings.soundVolume = 0f
                }
                FFContext.get(componentIds[0]!!, EText).ff_Text.clear()
                        .append(slots[0])
                        .append("  " + (Init.saveData.settings.soundVolume * 10).toInt())
            }
            1 -> {
                Init.saveData.settings.let {
                    it.fxVolume -= 0.05f
                    if (Init.saveData.settings.fxVolume < 0f)
                        Init.saveData.settings.fxVolume = 0f
                }
                FFContext.get(componentIds[1]!!, EText).ff_Text.clear()
                        .append(slots[1])
                        .append("     " + (Init.saveData.settings.fxVolume * 10).toInt())
                Title.playFX()
            }
            2 -> toggleFullscreen()
        }
        Init.saveData()
        Title.updateTitleSound()
    }

    private fun toggleFullscreen() {
        // The saved flag, not the current window state, decides the direction. The flag takes the
        // value of the branch that was run.
        Init.saveData.settings.fullscreen = if (Init.saveData.settings.fullscreen) {
            Gdx.graphics.setWindowedMode(
                    Init.DEFAULT_SCREEN_WIDTH,
                    Init.DEFAULT_SCREEN_HEIGHT
            )
            FFContext.get(componentIds[2]!!, EText).ff_Text.clear()
                    .append(slots[2])
                    .append("    OFF")
            false
        }
        else {
            // Switches to fullscreen at the monitor's current display mode and turns on vsync.
            Gdx.graphics.setFullscreenMode(Gdx.graphics.displayMode)
            Gdx.graphics.setVSync(true)
            FFContext.get(componentIds[2]!!, EText).ff_Text.clear()
                    .append(slots[2])
                    .append("    ON")
            true
        }

        println(Init.saveData.settings.fullscreen)
        Init.saveData()
    }

    /**
     * Acts only on frames the main menu's schedule allows. At most one action runs per frame, and
     * the first matching button in this order wins. QUIT hands control back to MainMenu through
     * Title.
     */
    private val keyControl: () -> Unit = {
        if (MainMenu.menuUpdateSchedule.needsUpdate())
            FFContext.input.getDevice("MicroDashInput").let {
                when {
                    it.buttonTyped(FFInput.ButtonType.UP) -> up()
                    it.buttonTyped(FFInput.ButtonType.DOWN) -> down()
                    it.buttonTyped(FFInput.ButtonType.LEFT) -> minus()
                    it.buttonTyped(FFInput.ButtonType.RIGHT) -> plus()
                    it.buttonTyped(FFInput.ButtonType.ENTER) -> take()
                    it.buttonTyped(FFInput.ButtonType.FIRE_1) -> take()
                    it.buttonTyped(FFInput.ButtonType.QUIT) -> Title.activateMenu(MainMenu)
                }
            }
    }
}
