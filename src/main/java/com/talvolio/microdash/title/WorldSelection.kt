/*
 * Shows a world selection screen on the title view, one world at a time: a group entity with child
 * texts for name, objective and stats, plus either a lock sprite or a 5x5 tile cover. A single
 * shared eased animation slides the group horizontally. activate builds that animation, shows
 * GameState's selected world, starts the slide-in and registers keyControl on update events, and
 * deactivate undoes all of it. Switching worlds removes the arrows and slides the group out; that
 * animation's callback deletes the world entities, loads the neighbour, rebuilds it and slides it
 * in, and the slide-in callback adds the arrows again.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.EChild
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.physics.animation.easing.EasedProperty
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.microdash.Activation
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Init
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.graphics.sprites.GlobalTileSet
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.world.TileSet
import com.talvolio.microdash.world.WorldData
import com.talvolio.util.collection.DynArray
import com.talvolio.util.geom.Easing
import com.talvolio.util.graphics.RGBColor

object WorldSelection : Activation {

    private const val POSITION_Y: Int = 250
    private const val POSITION_X: Int = 200

    private val textColor: RGBColor = Init.Colors.GREY_1.get()
    private val selectionColor: RGBColor = Init.Colors.RED_4.get()

    /**
     * The world currently on screen; activate, loadNextWorld and loadPrevWorld replace it, and
     * every other method reads it.
     */
    private var worldSelection: WorldData = WorldData()
    /**
     * Every entity built for the shown world, including the group, so disposeCurrentWorld can
     * delete them in one call.
     */
    private var ids: DynArray<CompId> = DynArray.of(50, 20)
    /**
     * Arrow entities together with their looping animations; each shown arrow adds two ids here.
     */
    private var navIds: DynArray<CompId> = DynArray.of(50, 20)

    // Key listener for navigating, entering and leaving the world selection
    private val keyControl: () -> Unit = {
        if (MainMenu.menuUpdateSchedule.needsUpdate()) {
            // Input is read only on updates where MainMenu.menuUpdateSchedule reports needsUpdate.
            val input: FFInput.InputDevice = FFContext.input.getDevice("MicroDashInput")
            // Only the first matching branch runs, so if RIGHT and LEFT are both typed in one
            // update, only nextWorld is called.
            when {
                input.buttonTyped(FFInput.ButtonType.RIGHT) -> nextWorld()
                input.buttonTyped(FFInput.ButtonType.LEFT) -> prevWorld()
                input.buttonTyped(FFInput.ButtonType.ENTER) || input.buttonTyped(FFInput.ButtonType.FIRE_1) -> enterWorld()
                input.buttonTyped(FFInput.ButtonType.QUIT) -> back()
            }
        }
    }


    private const val SCALE = 4.0f
    private const val ARROW_ANIM_TIME = 1000L
    private const val ARROW_ANIM_DIST = 10.0f
    /**
     * These work out to arrows at y 350, with the right one at x 850 and the left one at x 80;
     * they are not children of the group, so they stay put while it slides.
     */
    private const val ARROW_Y_POS: Int = POSITION_Y + 100
    private const val NEXT_POS_X: Int = POSITION_X + 650
    private const val PREV_POS_X: Int = POSITION_X - 120


    /**
     * The one EasedProperty reused for every slide; start, end and callback are rewritten and
     * reset before each run.
     */
    private var inOutAnimationId: CompId = NO_COMP_ID
    /**
     * NO_COMP_ID whenever no world is built, which showNav checks before touching the group.
     */
    private var groupEntityId: CompId = NO_COMP_ID

    /**
     * True for a map code that matches any of the four opal unit types; used to count a world's
     * opals.
     */
    private val opalFilter: (String) -> Boolean = { code ->
        code == MDUnitSystem.Companion.MDUnitType.OPAL_RED.code ||
            code == MDUnitSystem.Companion.MDUnitType.OPAL_BLACK.code ||
            code == MDUnitSystem.Companion.MDUnitType.OPAL_BLU.code ||
            code == MDUnitSystem.Companion.MDUnitType.OPAL_GREEN.code
    }

    override fun activate() {
        // Slide-in: x eases from 1000 to 200 over 400 ms, is not reset on finish so the group
        // stays put, and adds the arrows when done.
        inOutAnimationId = EasedProperty.build {
            ff_Easing = Easing.Type.BACK_IN
            ff_StartValue = POSITION_X + 800f
            ff_EndValue = POSITION_X.toFloat()
            ff_Duration = 400L
            ff_ResetOnFinish = false
            ff_PropertyRef = ETransform.Property.POSITION_X
            ff_Callback = {
                showNav()
            }
        }

        worldSelection = GameState.selectedWorld

        // Must run after the animation exists, because the group entity attaches it by id.
        showCurrentWorld()

        FFContext.activate(inOutAnimationId)

        // deactivate removes the same lambda instance, which is why keyControl is held in a val.
        FFContext.registerListener(FFApp.UpdateEvent, keyControl)
    }

    private fun showNav() {

        // Pins the group at its resting x before the arrows appear; skipped when no group exists.
        if (groupEntityId != NO_COMP_ID)
            FFContext.get(groupEntityId, ETransform).ff_Position.x = POSITION_X.toFloat()

        val globalTileSet: GlobalTileSet = FFContext.get(GlobalTileSet, Components.GLOBAL_TILESET)

        // An arrow is shown only when a neighbouring world exists in that direction.
        if (Init.hasNextWorld(worldSelection.worldName)) {
            navIds.plus(Entity.buildAndActivate {
                ff_With(ETransform) {
                    ff_View(Components.TITLE_VIEW)
                    ff_Position(NEXT_POS_X, ARROW_Y_POS)
                    ff_Scale(SCALE, SCALE)
                }
                ff_With(ESprite) {
                    ff_Sprite(globalTileSet.ARROW_RIGHT)
                    ff_Tint(selectionColor)
                }
                ff_With(EAnimation) {
                    // The looping animation's id is added to navIds as well, so disposeNav deletes
                    // it along with the arrow.
                    navIds.plus(ff_WithActiveAnimation(EasedProperty) {
                        ff_Easing = Easing.Type.LINEAR
                        // The right arrow moves between 850 and 860 every 1000 ms and reverses on
                        // each loop.
                        ff_StartValue = NEXT_POS_X.toFloat()
                        ff_EndValue = NEXT_POS_X + ARROW_ANIM_DIST
                        ff_Duration = ARROW_ANIM_TIME
                        ff_Looping = true
                        ff_InverseOnLoop = true
                        ff_PropertyRef = ETransform.Property.POSITION_X
                    })
                }
            })
        }

        if (Init.hasPrevWorld(worldSelection.worldName)) {
            navIds.plus(Entity.buildAndActivate {
                ff_With(ETransform) {
                    ff_View(Components.TITLE_VIEW)
                    ff_Position(PREV_POS_X, ARROW_Y_POS)
                    ff_Scale(SCALE, SCALE)
                }
                ff_With(ESprite) {
                    ff_Sprite(globalTileSet.ARROW_LEFT)
                    ff_Tint(selectionColor)
                }
                ff_With(EAnimation) {
                    navIds.plus(ff_WithActiveAnimation(EasedProperty) {
                        ff_Easing = Easing.Type.LINEAR
                        // The left arrow runs from 90 back to 80, mirroring the right arrow's
                        // motion outward.
                        ff_StartValue = PREV_POS_X + ARROW_ANIM_DIST
                        ff_EndValue = PREV_POS_X.toFloat()
                        ff_Duration = ARROW_ANIM_TIME
                        ff_Looping = true
                        ff_InverseOnLoop = true
                        ff_PropertyRef = ETransform.Property.POSITION_X
                    })
                }
            })
        }
    }

    private fun disposeNav() {
        // Runs before any slide-out, so arrows never show during a transition; clearing leaves the
        // list empty for the next showNav.
        FFContext.deleteAllQuietly(navIds)
        navIds.clear()
    }

    private fun showCurrentWorld() {

        // Holds the shared slide animation; every other world entity names it as EChild parent, so
        // the slide carries them along.
        groupEntityId = Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                ff_Position(POSITION_X, POSITION_Y)
            }
            ff_With(EAnimation) {
                ff_WithAnimation(inOutAnimationId)
            }
        }
        ids.plus(groupEntityId)

        ids.plus(Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                ff_Position(0, -5)
                ff_Scale(4f, 4f)
            }
            ff_With(EText) {
                ff_FontAsset(Components.FONT_1)
                ff_Text.append(worldSelection.worldName.toUpperCase())
                ff_Tint(textColor)
            }
            ff_With(EChild) {
                ff_Parent(groupEntityId)
            }
        })

        ids.plus(Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                ff_Position(0, 30)
                ff_Scale(3f, 3f)
            }
            ff_With(EText) {
                ff_FontAsset(Components.FONT_2)
                ff_Text.append(worldSelection.objective.toUpperCase())
                ff_Tint(textColor)
            }
            ff_With(EChild) {
                ff_Parent(groupEntityId)
            }
        })

        // Decides both the text block (progress or unlock requirements) and whether a cover or a
        // lock is drawn.
        val isUnlocked = GameState.isWorldUnlocked(worldSelection.worldName)

        // Counts opals by scanning every map code of every zone of every cave; for example, two
        // caves whose zones hold 3 and 4 opal codes give 7.
        val opalsToCollect: Int = worldSelection
            .caves
            .fold(0) { caveOpals, caveData ->
                caveOpals + caveData
                    .zones
                    .fold(0) { zoneOpals, zoneData ->
                        zoneOpals + zoneData
                            .map
                            .fold(0) { mapOpals, opalCode ->
                                mapOpals + if (opalFilter(opalCode)) 1 else 0
                            }
                    }
            }



        // Values are left-padded with dots to a fixed width; for example, 2 caves won of 10 gives
        // "2/10", padded to ".2/10", so the line reads "CAVES WON.......2/10".
        val text =
            if (isUnlocked)
                "CAVES WON......" +
                "${toDisplayNumber("${GameState.getWorldCavesWon(worldSelection.worldName)}/${worldSelection.caves.size}", 5)}\n\n" +
                "OPALS FOUND...." +
                "${toDisplayNumber("${GameState.getWorldCollectedOpals(worldSelection.worldName)}/$opalsToCollect", 5)}\n\n" +
                "BEST SCORE....." +
                "${toDisplayNumber(GameState.getWorldScore(worldSelection.worldName).toString(), 5)}\n\n"
            else
                "OPALS TO UNLOCK..." + "${toDisplayNumber(worldSelection.unlockOpals, 3)}\n\n" +
                "CAVES............." + "${toDisplayNumber(worldSelection.caves.size, 3)}"



        // world info

        ids.plus(Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                ff_Position(POSITION_X - 10, POSITION_Y - 165)
                ff_Scale(2f, 2f)
            }
            ff_With(EText) {
                ff_FontAsset(Components.FONT_1)
                ff_Text.append(text)
                ff_Tint(textColor)
            }
            ff_With(EChild) {
                ff_Parent(groupEntityId)
            }
        })

        // Unlocked worlds show their icon cover; locked ones show only the lock.
        if (isUnlocked)
            createCover()
        else
            createLock()
    }

    private fun toDisplayNumber(number: Int, length: Int): String =
        toDisplayNumber(number.toString(), length)

    /**
     * Prepends dots until the length is reached, so ("7", 3) gives "..7"; longer input is returned
     * unchanged, never cut.
     */
    private fun toDisplayNumber(number: String, length: Int): String {
        var strVal: String = number
        while (strVal.length < length)
            strVal = ".$strVal"
        return strVal
    }

    private fun createLock() {
        // The lock sits at x 40, y 90 and is drawn at three times the normal scale (12).
        val tileSet: GeneralTileSet = FFContext.get(GeneralTileSet, Components.GENERAL_TILESET)
        val xp = POSITION_X - 160
        val yp = POSITION_Y - 160


        ids.plus(Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                ff_Position(xp, yp)
                ff_Scale(SCALE * 3, SCALE * 3)
            }
            ff_With(ESprite) {
                ff_Sprite(tileSet.LOCK)
            }
            ff_With(EChild) {
                ff_Parent(groupEntityId)
            }
        })
    }

    private fun createCover() {
        // get the correct tile set
        val tileSet: TileSet = worldSelection.tileSet
        // Picks the game tile set matching the world's colour; any value not listed falls back to
        // red.
        val tileSetId = when (tileSet) {
            TileSet.YELLOW -> Components.GAME_TILESET_YELLOW
            TileSet.BLU -> Components.GAME_TILESET_BLU
            TileSet.PURPLE -> Components.GAME_TILESET_PURPLE
            TileSet.ORANGE -> Components.GAME_TILESET_ORANGE
            TileSet.GREEN -> Components.GAME_TILESET_GREEN
            else -> Components.GAME_TILESET_RED
        }

        val gameTileSet: GameTileSet = FFContext.get(GameTileSet, tileSetId)
        val generalTileSet: GeneralTileSet = FFContext.get(GeneralTileSet, Components.GENERAL_TILESET)

        // draw cover
        var xp = 0
        var yp = 70

        // Draws a 5x5 icon in row-major order with 32 px cells starting at y 70; for example, row
        // 2, column 3 reads index 13 and lands at (96, 134).
        for (y in 0..4) {
            for (x in 0..4) {

                // An icon shorter than 25 entries, or any other failure in the lookup, uses code
                // "s" for that cell.
                val code: String = try {
                    worldSelection.icon[y * 5 + x]
                } catch (e: Exception) {
                    "s"
                }
                // The game tile set is tried first, then the general one; if neither knows the
                // code the cell stays empty, but xp still advances so the grid stays aligned.
                val protoSprite = gameTileSet.getSprite(code) ?: generalTileSet.getSprite(code)

                if (protoSprite != null) {
                    ids.plus(Entity.buildAndActivate {
                        ff_With(ETransform) {
                            ff_View(Components.TITLE_VIEW)
                            ff_Position(xp, yp)
                            ff_Scale(SCALE, SCALE)
                        }
                        ff_With(ESprite) {
                            ff_Sprite(protoSprite)
                        }
                        ff_With(EChild) {
                            ff_Parent(groupEntityId)
                        }
                    })
                }

                xp += 32
            }
            yp += 32
            xp = 0
        }
    }

    private fun disposeCurrentWorld() {
        // Deletes the group and all its children; resetting groupEntityId keeps showNav from
        // touching a deleted entity.
        FFContext.deleteAllQuietly(ids)
        ids.clear()
        groupEntityId = NO_COMP_ID
    }

    override fun deactivate() {
        // Entities and arrows go first, then the listener, and the shared animation is deleted
        // last, after nothing references it.
        disposeCurrentWorld()
        disposeNav()

        FFContext.disposeListener(FFApp.UpdateEvent, keyControl)

        FFContext.deleteQuietly(inOutAnimationId)
        inOutAnimationId = NO_COMP_ID
    }

    private fun nextWorld() {
        // Ignored at the last world, which also matches the missing right arrow.
        if (!Init.hasNextWorld(worldSelection.worldName)) return
        disposeNav()

        val animation: EasedProperty = FFContext.get(EasedProperty, inOutAnimationId)
        animation.apply {
            // Slide-out to the left, from 200 to -800; the callback swaps in the next world once
            // it finishes.
            ff_StartValue = POSITION_X.toFloat()
            ff_EndValue = POSITION_X - 1000f
            ff_Callback = {
                loadNextWorld()
            }
            // reset is needed so the finished animation restarts from the new start value.
            reset()
        }

        FFContext.activate(inOutAnimationId)
    }

    private fun loadNextWorld() {
        disposeCurrentWorld()

        // The next world enters from the right, from 1000 to 200, just as in activate.
        worldSelection = Init.getNextWorld(worldSelection.worldName)
        val animation: EasedProperty = FFContext.get(EasedProperty, inOutAnimationId)
        animation.apply {
            ff_StartValue = POSITION_X + 800f
            ff_EndValue = POSITION_X.toFloat()
            ff_Callback = {
                showNav()
            }
            reset()
        }
        // Built after the animation is reconfigured and before it is activated, so the new group
        // picks up the ready animation.
        showCurrentWorld()

        FFContext.activate(inOutAnimationId)
    }

    private fun prevWorld() {
        if (!Init.hasPrevWorld(worldSelection.worldName)) return
        disposeNav()

        val animation: EasedProperty = FFContext.get(EasedProperty, inOutAnimationId)
        animation.apply {
            ff_StartValue = POSITION_X.toFloat()
            // Slide-out to the right, to 1000, the mirror of nextWorld.
            ff_EndValue = POSITION_X + 800f
            ff_Callback = {
                loadPrevWorld()
            }
            reset()
        }

        FFContext.activate(inOutAnimationId)
    }

    private fun loadPrevWorld() {
        disposeCurrentWorld()

        worldSelection = Init.getPrevWorld(worldSelection.worldName)
        val animation: EasedProperty = FFContext.get(EasedProperty, inOutAnimationId)
        animation.apply {
            // The previous world enters from the left, from -800 to 200.
            ff_StartValue = POSITION_X - 1000f
            ff_EndValue = POSITION_X.toFloat()
            ff_Callback = {
                showNav()
            }
            reset()
        }
        showCurrentWorld()

        FFContext.activate(inOutAnimationId)
    }

    private fun enterWorld() {
        val isUnlocked = GameState.isWorldUnlocked(worldSelection.worldName)
        // Locked worlds ignore enter; otherwise the choice is stored and saved before the cave
        // selection menu opens.
        if (isUnlocked) {
            GameState.setWorldSelection(worldSelection.worldName)
            Init.saveData()
            Title.activateMenu(CaveSelection)
        }
    }

    private fun back() {
        // QUIT hands control back to the game selection screen.
        GameSelection.activateGameSelection()
    }
}
