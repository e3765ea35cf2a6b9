/*
 * Shows an overlay menu during play in its own transparent view. Activation grows two nested boxes
 * from the view centre, and when the inner box finishes it shows one of three things: a three-item
 * menu, a GAME OVER line, or a win screen with animated diamonds and a looping sound. Every entity
 * it creates is recorded in entityIds so that deactivate can delete them together. Key input
 * arrives through keyControl on update events: up and down move a tinted selection, and take
 * closes the menu and hands the chosen action to PlaySystem, mostly behind a fadeOut. Call load
 * once, then activate or activateWon for each showing, deactivate to tear a showing down, and
 * dispose to release the view and the sound asset.
 */
package com.talvolio.microdash.world

import com.talvolio.firefly.FFApp.UpdateEvent
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.asset.Asset
import com.talvolio.firefly.audio.SoundAsset
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.EMeta
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.graphics.view.View
import com.talvolio.firefly.physics.animation.Animation
import com.talvolio.firefly.physics.animation.easing.EasedProperty
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.java.types.plusAssign
import com.talvolio.microdash.Components.FONT_1
import com.talvolio.microdash.Components.GAME_TILESET_BLU
import com.talvolio.microdash.Components.GAME_TILESET_GREEN
import com.talvolio.microdash.Components.GAME_TILESET_ORANGE
import com.talvolio.microdash.Components.GAME_TILESET_PURPLE
import com.talvolio.microdash.Components.GAME_TILESET_RED
import com.talvolio.microdash.Components.GAME_TILESET_YELLOW
import com.talvolio.microdash.Components.GLOBAL_TILESET
import com.talvolio.microdash.Components.PLAY_VIEW_MENU
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Init
import com.talvolio.microdash.LifeCycle
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GlobalTileSet
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.util.geom.Easing
import com.talvolio.util.geom.PositionF
import com.talvolio.util.graphics.RGBColor
import java.util.BitSet

object PlayMenu : LifeCycle {

    private const val SOUND_FILE = "sound/intro.ogg"


    /**
     * Vertical gap between menu rows, so row 2 sits at textPos.y + 30. It is also the downward
     * offset of the game-over and win text.
     */
    private const val Y_STEP = 15
    /**
     * The array index is the value take switches on: 0 continues, 1 goes to restartPlay and 2 goes
     * to quitPlay.
     */
    private val slots = arrayOf("CONTINUE", "QUIT PLAY", "QUIT GAME")

    /**
     * Index of the highlighted row, kept within 0..slots.size-1 by up and down.
     */
    private var selection = 0
    /**
     * Holds the index of every entity built by this object; deactivate deletes them all and then
     * clears the set.
     */
    private val entityIds = BitSet()
    private val textColor: RGBColor = Init.Colors.GREY_1.get()
    private val selectionColor: RGBColor = Init.Colors.RED_4.get()

    /**
     * The three sound fields are set only on the win path; a soundId of -1 tells deactivate that
     * nothing is playing.
     */
    private var soundAssetId: CompId = NO_COMP_ID
    private var soundId: Int = -1
    private var playId: Long = -1

    /**
     * True while the game-over or win text is shown; it makes up and down ignore input and sends
     * take back to the title screen.
     */
    private var gameOver = false
    private var won = false

    /**
     * Reads input only on ticks the input schedule marks as due. The when stops at the first typed
     * button, so a tick runs at most one action, and both ENTER and FIRE_1 select.
     */
    private fun keyControl() {
        if (Init.inputUpdateSchedule.needsUpdate()) {
            val input = FFContext.input.getDevice("MicroDashInput")
            when {
                input.buttonTyped(FFInput.ButtonType.UP) -> up()
                input.buttonTyped(FFInput.ButtonType.DOWN) -> down()
                input.buttonTyped(FFInput.ButtonType.ENTER) -> take()
                input.buttonTyped(FFInput.ButtonType.FIRE_1) -> take()
            }
        }
    }

    /**
     * Builds the view with a zoom that undoes the screen scale and a fully transparent clear
     * colour, so the play scene stays visible around the menu.
     */
    override fun load() {
        View.build {
            ff_Name = PLAY_VIEW_MENU.name
            ff_Bounds(0, 69, Init.DEFAULT_SCREEN_WIDTH, PlaySystem.PLAY_CAMERA_SCREEN_HEIGHT)
            ff_Zoom = 1f / Init.screenScale
            ff_FboScale = 4f
            ff_BlendMode = BlendMode.NORMAL_ALPHA
            ff_ClearColor(0f, 0f, 0f, 0f)
        }
    }

    /**
     * Finds the view centre in world units, for example width 400 and zoom 0.5 give 200 * 0.5 =
     * 100 plus the world x. Two centred sprites then grow over 500 ms: the outer one to 124x64 and
     * the inner one to 120x60, which leaves a 2-unit border on each side.
     */
    override fun activate() {
        FFContext.activate(PLAY_VIEW_MENU)

        // pre menu draw

        val globalTileSet: GlobalTileSet = FFContext[GlobalTileSet, GLOBAL_TILESET]
        val playView = FFContext[View, PLAY_VIEW_MENU]

        val x = playView.ff_Bounds.width / 2f * playView.ff_Zoom + playView.ff_WorldPosition.x
        val y = playView.ff_Bounds.height / 2f * playView.ff_Zoom + playView.ff_WorldPosition.y

        entityIds += Entity.buildAndActivate {
            // transform
            ff_With(ETransform) {
                ff_View(PLAY_VIEW_MENU)
                ff_Position(x, y)
                ff_Pivot(0.5f, 0.5f)
            }
            // sprite
            ff_With(ESprite) {
                ff_Sprite(globalTileSet.COLOR_21)
            }
            // fade in
            ff_With(EAnimation) {
                ff_WithActiveAnimation(EasedProperty) {
                    ff_Name = "quitFadeAnim12"
                    ff_PropertyRef = ETransform.Property.SCALE_X
                    ff_StartValue = 2f
                    ff_EndValue = 124f
                    ff_Duration = 500
                    ff_Easing = Easing.Type.CIRC_OUT
                    ff_ResetOnFinish = false
                    // Reset is off, so the entity keeps its final scale. This callback removes
                    // both named animations of the outer box and nothing else.
                    ff_Callback = {
                        FFContext.delete(Animation,"quitFadeAnim12")
                        FFContext.delete(Animation,"quitFadeAnim22")
                    }
                }
                ff_WithActiveAnimation(EasedProperty) {
                    ff_Name = "quitFadeAnim22"
                    ff_PropertyRef = ETransform.Property.SCALE_Y
                    ff_StartValue = 2f
                    ff_EndValue = 64f
                    ff_Duration = 500
                    ff_Easing = Easing.Type.CIRC_OUT
                    ff_ResetOnFinish = false
                }
            }
        }.index

        entityIds += Entity.buildAndActivate {
            // transform
            ff_With(ETransform) {
                ff_View(PLAY_VIEW_MENU)
                ff_Position(x, y)
                ff_Pivot(0.5f, 0.5f)
            }
            // sprite
            ff_With(ESprite) {
                ff_Sprite(globalTileSet.COLOR_1)
            }
            // fade in
            ff_With(EAnimation) {
                ff_WithActiveAnimation(EasedProperty) {
                    ff_Name = "quitFadeAnim1"
                    ff_PropertyRef = ETransform.Property.SCALE_X
                    ff_StartValue = 1f
                    ff_EndValue = 120f
                    ff_Duration = 500
                    ff_Easing = Easing.Type.CIRC_OUT
                    ff_ResetOnFinish = false
                    // This is where the menu content starts: it appears only after the inner box
                    // has finished growing, so the text is drawn over a full-size box.
                    ff_Callback = {
                        FFContext.delete(Animation,"quitFadeAnim1")
                        FFContext.delete(Animation,"quitFadeAnim2")
                        initView()
                    }
                }
                ff_WithActiveAnimation(EasedProperty) {
                    ff_Name = "quitFadeAnim2"
                    ff_PropertyRef = ETransform.Property.SCALE_Y
                    ff_StartValue = 1f
                    ff_EndValue = 60f
                    ff_Duration = 500
                    ff_Easing = Easing.Type.CIRC_OUT
                    ff_ResetOnFinish = false
                }
            }
        }.index
    }

    /**
     * won must be set before activate because initView reads it when the grow animation ends.
     */
    fun activateWon() {
        won = true
        activate()
    }

    internal fun initView() {
        // A win goes through showGameOver as well; that method sends it on to the win screen.
        if (PlaySystem.playState.lives <= 0 || won) {
            showGameOver()
        } else {
            initMenu()
        }
    }

    private fun showGameOver() {
        // Set before the win branch, so the win screen also sends take to the title screen, and up
        // and down stay inert.
        gameOver = true
        if (won) {
            showGameWon()
            return
        }

        FFContext.registerListener(UpdateEvent, ::keyControl)

        val playView = FFContext[View, PLAY_VIEW_MENU]
        // Text anchor relative to the view, 25 left and 18 above its centre; the world position is
        // added when the entity is placed.
        val textPos =
            PositionF(
                playView.ff_Bounds.width / 2f * playView.ff_Zoom - 25,
                playView.ff_Bounds.height / 2f * playView.ff_Zoom - 18)

        entityIds += Entity.buildAndActivate {
            // transform
            ff_With(ETransform) {
                ff_View(PLAY_VIEW_MENU)
                ff_Position(
                    textPos.x + playView.ff_WorldPosition.x - 10,
                    textPos.y + playView.ff_WorldPosition.y + Y_STEP)
            }
            // text
            ff_With(EText) {
                ff_FontAsset(FONT_1)
                ff_Text.append("GAME OVER")
                ff_Blend = BlendMode.NORMAL_ALPHA
            }
        }.index
    }

    private fun showGameWon() {
        FFContext.registerListener(UpdateEvent, ::keyControl)

        // A new sound asset is built each time the win screen is shown. playId is kept so that
        // deactivate can stop this playback.
        soundAssetId =
            SoundAsset.buildAndActivate {
                ff_Streaming = false
                ff_ResourceName = SOUND_FILE
            }
        soundId = FFContext[Asset, soundAssetId].instanceId
        playId = FFContext.audio.playSound(soundId, 0, true, Init.soundVolume, 1f, 0f)


        val playView = FFContext[View, PLAY_VIEW_MENU]
        val textPos =
            PositionF(
                playView.ff_Bounds.width / 2f * playView.ff_Zoom - 25,
                playView.ff_Bounds.height / 2f * playView.ff_Zoom - 18)


        entityIds += Entity.buildAndActivate {
            // transform
            ff_With(ETransform) {
                ff_View(PLAY_VIEW_MENU)
                // The two-line win text is scaled to 0.6 and moved 26 units left so that it fits
                // inside the box.
                ff_Scale(0.6f, 0.6f)
                ff_Position(
                    textPos.x + playView.ff_WorldPosition.x - 26,
                    textPos.y + playView.ff_WorldPosition.y + Y_STEP)
            }
            // text
            ff_With(EText) {
                ff_FontAsset(FONT_1)
                ff_Text.append("    CONGRATULATION\nYOU HAVE WON THE GAME!")
                ff_Blend = BlendMode.NORMAL_ALPHA
                ff_Tint = selectionColor
            }
        }.index


        val purple: GameTileSet = FFContext[GameTileSet, GAME_TILESET_PURPLE]
        val orange: GameTileSet = FFContext[GameTileSet, GAME_TILESET_ORANGE]
        val yellow: GameTileSet = FFContext[GameTileSet, GAME_TILESET_YELLOW]
        val green: GameTileSet = FFContext[GameTileSet, GAME_TILESET_GREEN]
        val blu: GameTileSet = FFContext[GameTileSet, GAME_TILESET_BLU]
        val red: GameTileSet = FFContext[GameTileSet, GAME_TILESET_RED]

        // The six diamonds form two rows around this anchor, with columns at dx-30, dx and dx+30.
        // The top middle diamond is at dy and its neighbours 5 lower; the bottom middle is at
        // dy+38 and its neighbours at dy+33.
        val dx = textPos.x + playView.ff_WorldPosition.x + 20
        val dy = textPos.y + playView.ff_WorldPosition.y - 3

        placeDiamond(
            purple,
            dx,
            dy)
        placeDiamond(
            orange,
            dx - 30,
            dy + 5)
        placeDiamond(
            yellow,
            dx + 30,
            dy + 5)
        placeDiamond(
            green,
            dx,
            dy + 38)
        placeDiamond(
            blu,
            dx - 30,
            dy + 33)
        placeDiamond(
            red,
            dx + 30,
            dy + 33)

    }

    /**
     * Starts on the DIAMOND_1 frame, then a looping int timeline keeps replacing the sprite
     * reference to animate it.
     */
    private fun placeDiamond(
        tileset: GameTileSet,
        x: Float,
        y: Float
    ) {
        entityIds += Entity.buildAndActivate {
            // transform
            ff_With(ETransform) {
                ff_View(PLAY_VIEW_MENU)
                ff_Position(x, y)
            }
            // sprite
            ff_With(ESprite) {
                ff_Sprite(tileset.DIAMOND_1)
            }
            ff_With(EAnimation) {
                ff_WithActiveAnimation(IntTimelineProperties) {
                    ff_Timeline = tileset.DIAMOND1
                    ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                    ff_Looping = true
                }
            }
        }.index
    }

    /**
     * Clears gameOver so that up and down work. The text origin sits 35 left of the view centre,
     * to the left of the game-over anchor.
     */
    private fun initMenu() {
        gameOver = false
        FFContext.registerListener(UpdateEvent, ::keyControl)

        val playView = FFContext[View, PLAY_VIEW_MENU]
        val textPos =
            PositionF(
                playView.ff_Bounds.width / 2f * playView.ff_Zoom - 35,
                playView.ff_Bounds.height / 2f * playView.ff_Zoom - 18)

        slots.forEachIndexed { index, text ->
            entityIds += Entity.buildAndActivate {
                // meta
                ff_With(EMeta) {
                    // This name is how up, down and initMenu find each row's EText later; rows are
                    // numbered in slots order.
                    ff_Name = "Item_$index"
                }
                // transform
                ff_With(ETransform) {
                    ff_View(PLAY_VIEW_MENU)
                    ff_Position(
                        textPos.x + playView.ff_WorldPosition.x,
                        textPos.y + playView.ff_WorldPosition.y + Y_STEP * index)
                }
                // text
                ff_With(EText) {
                    ff_FontAsset(FONT_1)
                    ff_Text.append(if (index == 1 && NanoSystem.alive) "QUIT PLAY" else text)
                    ff_Blend = BlendMode.NORMAL_ALPHA
                }
            }.index
        }

        // The selection always restarts on the first row, and only that row gets the highlight
        // tint.
        selection = 0
        (FFContext["Item_$selection", EText]).ff_Tint(selectionColor)
    }

    /**
     * Removes the highlight from the current row, moves up one row and highlights it; on row 0
     * nothing happens, so the selection does not wrap.
     */
    private fun up() {
        if (gameOver) return

        if (selection > 0) {
            (FFContext["Item_$selection", EText]).ff_Tint(textColor)
            selection--
            (FFContext["Item_$selection", EText]).ff_Tint(selectionColor)
        }
    }

    private fun down() {
        if (gameOver) return

        // The last valid index is slots.size - 1, which is 2, so down stops on the final row.
        if (selection < slots.size - 1) {
            (FFContext["Item_$selection", EText]).ff_Tint(textColor)
            selection++
            (FFContext["Item_$selection", EText]).ff_Tint(selectionColor)
        }
    }

    private fun take() {
        // Tearing down first removes the listener, the entities and the view, and stops the win
        // sound, before any action runs. Clearing won makes the next activate take the normal
        // path.
        deactivate()
        won = false

        if (gameOver) {
            // After a loss or a win, the fade ends by counting one more try on the current game,
            // clearing the play system and opening the title screen.
            PlaySystem.fadeOut {
                val currentGame = GameState.currentGame
                currentGame.tries = currentGame.tries + 1
                PlaySystem.clearSystem()
                Init.initTitleScreen()
            }
            return
        }

        when (selection) {
            0 -> continuePlay()
            1 -> restartPlay()
            2 -> quitPlay()
        }
    }

    private fun continuePlay() {
        // A paused game resumes at once; otherwise the game fades out first and then continues.
        if (PlaySystem.paused) {
            PlaySystem.continuePlay()
        } else {
            PlaySystem.fadeOut {
                PlaySystem.continuePlay()
            }
        }
    }

    private fun restartPlay() {
        // With lives 2 the count drops to 1 and the level reloads. With lives 1 no life is taken
        // and play ends after the fade.
        if (PlaySystem.playState.lives > 1) {
            with(PlaySystem.playState) { lives-- }
            PlaySystem.fadeOut {
                PlaySystem.reloadPlay()
            }
        } else {
            PlaySystem.fadeOut {
                PlaySystem.endPlay()
            }
        }
    }

    private fun quitPlay() {
        // Leaves the session without touching lives or tries: the fade clears the play system and
        // then shows the title screen.
        PlaySystem.fadeOut {
            PlaySystem.clearSystem()
            Init.initTitleScreen()
        }
    }

    override fun deactivate() {
        // The listener is removed by the same function reference it was registered with, so
        // repeated showings do not pile up handlers.
        FFContext.disposeListener(UpdateEvent, ::keyControl)
        FFContext.deleteAllQuietly(Entity, entityIds)
        entityIds.clear()
        FFContext.deactivate(PLAY_VIEW_MENU)

        // Stops the sound only when a sound instance was loaded; playId is reset afterwards, while
        // the asset itself stays until dispose.
        if (soundId >= 0) {
            FFContext.audio.stopSound(soundId, playId)
        }
        playId = -1
    }

    /**
     * Deletes the view built in load and any win sound asset, then resets both sound ids to their
     * unloaded values.
     */
    override fun dispose() {
        FFContext.deleteQuietly(PLAY_VIEW_MENU)
        FFContext.deleteQuietly(soundAssetId)
        soundAssetId = NO_COMP_ID
        soundId = -1
    }
}
