/*
 * Runs a play session of a cave: it loads a PlayState, builds the tile grid and one unit per map
 * cell for the current zone, and then drives those units from the update event. loadPlay sets up
 * the shared playState, camera, view, header, menu and unit systems, then calls buildZone, and
 * startPlay finally registers ctrl on the update event. Every transition (zone change, death, win,
 * continue, reload) passes through a fade or start animation callback, so teardown and rebuild
 * happen only once the screen is covered. disposeCavePlay must run before a zone is rebuilt,
 * because it removes the tile grid, clears the units and unregisters ctrl. The state shared by
 * these steps is playState, the paused flag and the per-frame tick flags.
 */
package com.talvolio.microdash.world

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.control.Controller
import com.talvolio.firefly.control.SimpleController
import com.talvolio.firefly.entity.EMeta
import com.talvolio.firefly.entity.EMultiplier
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.graphics.view.View
import com.talvolio.firefly.physics.animation.Animation
import com.talvolio.firefly.physics.animation.easing.EasedProperty
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.system.FFSystem
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Init
import com.talvolio.microdash.LifeCycle
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GlobalTileSet
import com.talvolio.microdash.title.CaveSelection
import com.talvolio.microdash.title.Title
import com.talvolio.microdash.title.WorldSelection
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.util.collection.DynFloatArray
import com.talvolio.util.event.Event
import com.talvolio.util.geom.Easing
import java.util.BitSet
import kotlin.random.Random

/**
 * As a singleton its fields live across sessions; playState is reset explicitly by loadPlay and
 * disposeGame, and paused by startPlay, portalOut and the resume paths.
 */
object PlaySystem : FFSystem {

    /**
     * The view starts below a status area of this height plus a 5 pixel gap, and the camera area
     * is 576 pixels tall.
     */
    const val PLAY_STATUS_SCREEN_HEIGHT = 64
    const val PLAY_CAMERA_SCREEN_HEIGHT = 576
    const val NANO_ENTER_TIME = 10

    /**
     * notify hands the stored unitType to each listener, so unitType must be set before the event
     * fires or the !! throws.
     */
    object CollectEvent : Event<(MDUnitType) -> Unit>(Event.EVENT_ASPECTS.createAspect("CollectEvent")) {
        internal var unitType: MDUnitType? = null
        override fun notify(listener: (MDUnitType) -> Unit) {
            listener(unitType!!)
        }
    }

    private const val TIME_COUNTER = "TIME_COUNTER"
    private const val FADE_ENTITY_NAME = "FADE_ENTITY"
    private const val FADE_ANIMATION_NAME = "FADE_ANIMATION"

    /**
     * Placeholder with empty world and cave data, so playState is never null between games;
     * disposeGame puts it back.
     */
    private val NULL_PLAY_STATE = PlayState(WorldData(), CaveData())
    /**
     * Captured in winPlay so the counter controller can pass it on to nextPlay once the displayed
     * time has run out.
     */
    private var remainingTime = 0
    /**
     * Handle of the looping win sound; -1 means no loop is playing.
     */
    private var winSound: Long = -1

    internal var playState = NULL_PLAY_STATE
    /**
     * Stamped into each unit's processIndicator, so a unit id met more than once in the same ctrl
     * pass is controlled only once.
     */
    internal var processTick = 0

    /**
     * These three flags are recomputed from the scheduler on every ctrl call.
     */
    internal var fastTick = false
    internal var normalTick = false
    internal var slowTick = false
    internal var paused = false
    /**
     * One bit per grid cell (index width * y + x) that the start animation has already uncovered.
     */
    private val darkTilesDel = BitSet()
    /**
     * Counts start-animation controller updates, which the animation caps at 500.
     */
    private var startZoneTimer = 0

    /**
     * Called on each update event while registered. It polls the three scheduler lanes and, if any
     * is due, invokes the control of every unit in the grid. processTick is reset once it passes
     * 10, so the stamps cycle through 0 to 10.
     */
    internal fun ctrl() {
        if (processTick > 10)
            processTick = 0

        fastTick = PlayUtils.playScheduler.fast.needsUpdate()
        normalTick = PlayUtils.playScheduler.normal.needsUpdate()
        slowTick = PlayUtils.playScheduler.slow.needsUpdate()

        if (fastTick || normalTick || slowTick) {
            val tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)
            val i = tileGrid.getTileGridIterator()
            while (i.hasNext()) {
                val id = i.nextInt()
                val unit = FFContext.get(id, EUnit)
                if (unit.processIndicator != processTick)
                    unit.control.invoke(id, unit)

                unit.processIndicator = processTick
            }

            processTick++
        }
    }

    /**
     * Picks the scheduler from the zone speed (normal when none matches), creates the grid, then
     * creates one unit per cell through the system for its type.
     */
    internal fun buildZone() {
        val width = playState.currentZone.zone.width
        val height = playState.currentZone.zone.height

        PlayUtils.playScheduler = when (playState.currentZone.zone.speed) {
            Speed.SLOW -> PlayUtils.slowPlay
            Speed.FAST -> PlayUtils.fastPlay
            Speed.FASTEST -> PlayUtils.fastestPlay
            else -> PlayUtils.normalPlay
        }

        TileGrid.buildActivateAndGet {
            ff_Name = Components.PLAY_TILE_GRID.name
            ff_View(Components.PLAY_VIEW_CAMERA)
            ff_Layer(0)
            ff_Position(0, 0)
            ff_CellWidth = Init.TILE_WIDTH; ff_CellHeight = Init.TILE_HEIGHT
            ff_GridWidth = width; ff_GridHeight = height
            ff_Spherical = playState.currentZone.zone.spherical
        }

        // build units
        for (y in 0..(height - 1)) for (x in 0..(width - 1)) {
            // mapState is row-major; for a width of 40, cell (3, 2) is index 40 * 2 + 3 = 83.
            val unitType = playState.currentZone.mapState[width * y + x]
            val system = MDUnitSystem.systemForType(unitType)
            system.createUnit(x, y, unitType)
        }
    }

    /**
     * Activates all sounds and builds, without activating, the TIME_COUNTER controller that
     * winPlay later turns on; then loads the cave.
     */
    fun initPlay(play: PlayState) {
        Init.Sounds.values().forEach { it.activate() }

        SimpleController.build {
            ff_Name = TIME_COUNTER
            ff_UpdateResolution = 60f
            // Each counter update moves one tick of remaining time into the score (+5). Once the
            // time is below 1, it stops the win loop, deactivates itself and continues with the
            // time captured in winPlay.
            ff_ControlExpr = {
                if (playState.remainingTime > 0) {
                    PlayHeader.tickTime()
                    PlayHeader.addScore(5)
                }
                if (playState.remainingTime < 1) {
                    FFContext.audio.stopSound(Init.Sounds.WIN.soundInstId, winSound)
                    winSound = -1
                    FFContext.deactivate(SimpleController, TIME_COUNTER)
                    nextPlay(remainingTime)
                }
            }
        }

        loadPlay(play)
    }

    /**
     * The unit systems are loaded before buildZone, which creates the units through them;
     * startPlay runs last, once the grid exists.
     */
    fun loadPlay(play: PlayState) {
        Init.checkState()
        playState = play
        playState.init()

        Camera.build { ff_Name = Components.PLAY_VIEW_CAMERA_CONTROL.name }
        View.build {
            ff_Name = Components.PLAY_VIEW_CAMERA.name
            ff_Bounds(0, PLAY_STATUS_SCREEN_HEIGHT + 5, Init.DEFAULT_SCREEN_WIDTH, PLAY_CAMERA_SCREEN_HEIGHT)
            ff_Zoom = 1f / Init.screenScale
            ff_Controller(Components.PLAY_VIEW_CAMERA_CONTROL)
            ff_FboScale = 4f
        }

        PlayHeader.load(play)
        PlayMenu.load()
        MDUnitSystem.loadAll(play)
        buildZone()
        DarkZoneRenderer.instance.load()
        startPlay()
    }

    /**
     * A portal to the current zone only teleports the player, with no fade. Any other zone saves
     * the current grid state, tears the cave down and rebuilds the target zone. ctrl is registered
     * again because disposeCavePlay removed it, but units run only after the portal fade ends.
     */
    fun changeZone(portal: PortalData) {
        if (portal.toZone == playState.currentZone.zone.name) {
            portalOut(portal)
        } else {
            PlayHeader.deactivate()
            MDUnitSystem.stopAll()
            fadeOut {
                val tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)
                playState.saveCurrentZoneState(tileGrid.getTileGridIterator())
                disposeCavePlay()
                playState.changeToZone(portal.toZone)
                MDUnitSystem.loadAll(playState)
                FFContext.registerListener(FFApp.UpdateEvent, ::ctrl)
                buildZone()
                resetCamera()
                startZone(portal)
            }
        }
    }

    /**
     * Stops units and the camera controller, saves, and shows the won menu.
     */
    fun winGame() {
        PlayHeader.deactivate()
        MDUnitSystem.stopAll()
        FFContext.deactivate(Components.PLAY_VIEW_CAMERA_CONTROL)
        Init.saveData()
        PlayMenu.activateWon()
    }

    /**
     * Costs one life and copies it to the saved game. With lives left, it saves and reloads the
     * cave after fading out; otherwise it shows the play menu.
     */
    fun endPlay() {
        PlayHeader.deactivate()
        MDUnitSystem.stopAll()

        --playState.lives
        GameState.currentGame.lives = playState.lives
        PlayHeader.livesChanged = true

        FFContext.deactivate(Components.PLAY_VIEW_CAMERA_CONTROL)

        if (playState.lives > 0) {
            fadeOut {
                Init.saveData()
                reloadPlay()
            }
        } else
            PlayMenu.activate()
    }

    /**
     * When paused, this only resumes units and the header. Otherwise it saves the zone state,
     * rebuilds from continueCave, and puts a CAVE_IN unit in place of whatever stood at the start
     * point.
     */
    fun continuePlay() {
        if (paused) {
            MDUnitSystem.runAll()
            paused = false
            PlayHeader.activate()
        } else {
            val tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)
            playState.saveCurrentZoneState(tileGrid.getTileGridIterator())
            disposeCavePlay()
            playState.continueCave()
            MDUnitSystem.loadAll(playState)
            PlayHeader.reload(playState)
            buildZone()
            PlayUtils.deleteEntityAt(playState.startPoint)
            NanoSystem.createUnit(playState.startPoint, MDUnitType.CAVE_IN)
            startPlay()
        }
    }

    /**
     * Restarts the cave from its start state with a fresh header and grid.
     */
    fun reloadPlay() {
        disposeCavePlay()
        playState.startCave()
        MDUnitSystem.loadAll(playState)
        PlayHeader.reload(playState)
        buildZone()
        startPlay()
    }

    /**
     * Units start running and ctrl is registered only inside the callback, after the
     * tile-uncovering animation has finished.
     */
    fun startPlay() {
        paused = false
        DarkZoneRenderer.instance.activate()
        resetCamera()
        FFContext.activate(View, Components.PLAY_VIEW_CAMERA.name)
        FFContext.activate(Controller, Components.PLAY_VIEW_CAMERA_CONTROL)

        fadeInStart {
            MDUnitSystem.runAll()
            FFContext.registerListener(FFApp.UpdateEvent, ::ctrl)
        }
    }

    /**
     * Same-zone teleport: it reloads the Nano system and places a new NANO unit at the target cell
     * after removing its occupant.
     */
    fun portalOut(portal: PortalData) {
        PlayUtils.deleteEntityAt(portal.toX, portal.toY)
        NanoSystem.clearSystem()
        NanoSystem.load(playState)
        NanoSystem.createUnit(portal.toX, portal.toY, MDUnitType.NANO)
        FFContext.get(Camera, Components.PLAY_VIEW_CAMERA_CONTROL).updatePlayerPivot()
        NanoSystem.enteringTime = 20
        paused = false
    }

    /**
     * Used after a zone change: it places the player at the portal target, reactivates the view
     * and camera, and resumes units when the fade-in ends.
     */
    fun startZone(portal: PortalData) {
        PlayUtils.deleteEntityAt(portal.toX, portal.toY)
        NanoSystem.createUnit(portal.toX, portal.toY, MDUnitType.NANO)
        NanoSystem.enteringTime = 20
        DarkZoneRenderer.instance.activate()
        FFContext.activate(View, Components.PLAY_VIEW_CAMERA.name)
        FFContext.activate(Controller, Components.PLAY_VIEW_CAMERA_CONTROL)
        fadeInPortal {
            paused = false
            MDUnitSystem.runAll()
        }
    }

    /**
     * With time left, it loops the win sound and lets the TIME_COUNTER drain time into the score
     * before calling nextPlay. With none, it moves on at once and plays WIN2 on channel 0.
     */
    fun winPlay() {
        MDUnitSystem.stopAll()
        remainingTime = playState.remainingTime
        if (remainingTime > 0) {
            winSound = FFContext.audio.playSound(Init.Sounds.WIN.soundInstId, 1, true, Init.fxVolume, 1f, 0f)
            FFContext.activate(SimpleController, TIME_COUNTER)
        } else {
            nextPlay(remainingTime)
            playFX(Init.Sounds.WIN2.soundInstId, 0)
        }
    }

    /**
     * Saves the cave, then after the fade takes the saved currentCave + 1 (or -1 when the world
     * has no saved data). For a world of 5 caves with currentCave 4, nextCave 5 >= 5 shows the
     * finished-world screen; otherwise the cave selection opens.
     */
    fun nextPlay(remainingTime: Int) {
        playState.saveCave(remainingTime)
        fadeOut {
            val nextCave = GameState.currentGame.worldData[playState.world.worldName]?.currentCave?.plus(1) ?: -1
            val caveCount = playState.world.caves.size
            GameState.setCaveSelection(playState.world.worldName, nextCave)
            Init.saveData()
            disposeGame()
            if (nextCave >= caveCount) {
                // all caves of the world finished
                PlayInfo.yOffset = 10
                PlayInfo.sprite = gameTileSet.NANO
                PlayInfo.info = "CONGRATULATION!\nYOU HAVE FINISHED\n\n${GameState.currentGame.currentWorld.toUpperCase()}\n" +
                    "\nBUT OTHER CAVES\nARE WAITING TO BE FOUND!"
                PlayInfo.callback = {
                    Init.initTitleScreen()
                    Title.activateMenu(WorldSelection)
                }
                PlayInfo.load()
                PlayInfo.activate()
            } else {
                // go to cave select screen
                Init.initTitleScreen()
                Title.activateMenu(CaveSelection)
            }
        }
    }

    fun pausePlay() {
        pausePlay(PlayMenu)
    }

    /**
     * Does nothing while already paused; a null menu pauses without showing one.
     */
    fun pausePlay(menu: LifeCycle?) {
        // Does nothing while already paused; a null menu pauses without showing one.
        if (!paused) {
            MDUnitSystem.stopAll()
            PlayHeader.deactivate()
            paused = true
            menu?.activate()
        }
    }

    /**
     * Plays at the shared effects volume on channel 1 by default, without looping, and returns the
     * sound instance handle.
     */
    fun playFX(
        soundId: Int,
        channel: Int = 1,
        looping: Boolean = false,
        pitch: Float = 1f,
        pan: Float = 0f
    ): Long {
        return FFContext.audio.playSound(soundId, channel, looping, Init.fxVolume, pitch, pan)
    }

    fun fadeInPortal(callback: () -> Unit) {
        fade(callback, false)
    }

    /**
     * Unlike the other two fades, this uses the tile-uncovering start animation instead of a black
     * overlay.
     */
    fun fadeInStart(callback: () -> Unit) {
        startZone(callback)
    }

    fun fadeOut(callback: () -> Unit) {
        fade(callback, true)
    }

    /**
     * Covers the camera view with a black sprite scaled 3000 times and eases its alpha from 0 to 1
     * (out) or from 1 to 0 (in) over 1500 with EXPO_IN. The entity and animation are deleted
     * before callback runs, so a fade started inside callback can reuse the same names.
     */
    private fun fade(callback: () -> Unit, out: Boolean) {
        val tileSet = FFContext.get(GlobalTileSet, Components.GLOBAL_TILESET)
        Entity.buildAndActivate {
            ff_With(EMeta) {
                ff_Name = FADE_ENTITY_NAME
            }
            ff_With(ETransform) {
                ff_View(Components.PLAY_VIEW_CAMERA)
                ff_Position(0, 0)
                ff_Scale(3000F, 3000F)
            }
            ff_With(ESprite) {
                ff_Sprite(tileSet.COLOR_1)
                ff_Tint = Init.Colors.BLACK.get()
                ff_Blend = BlendMode.NORMAL_ALPHA
            }
            ff_With(EAnimation) {
                ff_WithActiveAnimation(EasedProperty) {
                    ff_Name = FADE_ANIMATION_NAME
                    ff_PropertyRef = ESprite.Property.TINT_ALPHA
                    ff_StartValue = if (out) 0f else 1f
                    ff_EndValue = if (out) 1f else 0f
                    ff_Duration = 1500
                    ff_Easing = Easing.Type.EXPO_IN
                    ff_Callback = {
                        FFContext.delete(Animation, FADE_ANIMATION_NAME)
                        FFContext.delete(Entity, FADE_ENTITY_NAME)
                        callback()
                    }
                }
            }
        }
    }

    /**
     * Covers every grid cell with a SOLID_WALL sprite drawn at each stored position through
     * EMultiplier, while a looping cover sound plays. A controller then uncovers random cells, 10
     * per update, until all are marked or 500 updates pass. It then deletes itself and the entity,
     * stops the sound and runs callback.
     */
    private fun startZone(callback: () -> Unit) {
        val soundId = FFContext.audio.playSound(Init.Sounds.CAVE_COVER.soundInstId, 1, true, Init.fxVolume, 1f, 0f)
        darkTilesDel.clear()
        startZoneTimer = 0

        val tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)
        var controllerId = NO_COMP_ID
        val spriteArray = DynFloatArray()
        val i = tileGrid.getTileGridIterator()
        while (i.hasNext()) {
            i.next()
            spriteArray.add(i.worldXPos)
            spriteArray.add(i.worldYPos)
        }

        val tiles = tileGrid.ff_GridWidth * tileGrid.ff_GridHeight
        // Larger grids update faster: 100 tiles or fewer gives 10, 250 tiles gives 10 * 2 = 20
        // (integer division), and 1000 tiles gives 100.
        val update = if (tiles > 100) 10f * (tiles / 100) else 10f

        Entity.buildAndActivate {
            ff_With(EMeta) {
                ff_Name = "StartZone"
                controllerId = ff_WithActiveController {
                    ff_UpdateResolution = update
                    ff_ControlExpr = {
                        ++startZoneTimer
                        if (startZoneTimer > 500 || darkTilesDel.cardinality() >= tiles) {
                            FFContext.delete(controllerId)
                            FFContext.delete(Entity, "StartZone")
                            FFContext.audio.stopSound(Init.Sounds.CAVE_COVER.soundInstId, soundId)
                            callback()
                        } else {
                            var x = Random.nextInt(tileGrid.ff_GridWidth)
                            var y = Random.nextInt(tileGrid.ff_GridHeight)
                            var index = tileGrid.ff_GridWidth * y + x
                            // delete 10 tiles every update
                            for (some in 1..10) {
                                // Redraws random cells until one is not yet marked; the
                                // cardinality check stops the loop once every cell is marked.
                                while (darkTilesDel[index] && darkTilesDel.cardinality() < tiles) {
                                    x = Random.nextInt(tileGrid.ff_GridWidth)
                                    y = Random.nextInt(tileGrid.ff_GridHeight)
                                    index = tileGrid.ff_GridWidth * y + x
                                }

                                darkTilesDel[index] = true
                                // Each cell holds an x and a y entry in spriteArray, hence the
                                // doubled index.
                                val arrayIndex = index * 2
                                spriteArray.removeAt(arrayIndex)
                                spriteArray.removeAt(arrayIndex + 1)
                            }
                        }
                    }
                }
            }
            ff_With(ETransform) {
                ff_View(Components.PLAY_VIEW_CAMERA)
                ff_Position(0, 0)
            }
            ff_With(ESprite) {
                ff_Sprite(gameTileSet.SOLID_WALL)
            }
            ff_With(EMultiplier) {
                ff_Positions = spriteArray
            }
        }
    }

    /**
     * Tears down only the per-cave parts; the view and camera components stay available for the
     * next buildZone.
     */
    fun disposeCavePlay() {
        DarkZoneRenderer.instance.deactivate()
        FFContext.deactivate(Components.PLAY_VIEW_CAMERA_CONTROL)
        FFContext.deactivate(Components.PLAY_VIEW_CAMERA)
        MDUnitSystem.clearAll()
        FFContext.disposeListener(FFApp.UpdateEvent, ::ctrl)
        FFContext.deleteQuietly(TileGrid, Components.PLAY_TILE_GRID)
        Init.checkState()
    }

    /**
     * Also drops playState, the view, the camera, the header and the menu, and returns the
     * scheduler to normal speed for the next game.
     */
    internal fun disposeGame() {
        disposeCavePlay()
        playState = NULL_PLAY_STATE
        FFContext.deleteQuietly(TileGrid, Components.PLAY_TILE_GRID)
        FFContext.deleteQuietly(Components.PLAY_VIEW_CAMERA)
        FFContext.deleteQuietly(Components.PLAY_VIEW_CAMERA_CONTROL)
        PlayHeader.deactivate()
        PlayHeader.dispose()
        PlayMenu.deactivate()
        PlayMenu.dispose()
        PlayUtils.playScheduler = PlayUtils.normalPlay
    }

    /**
     * initCamera holds "x,y" in tiles, so "3,7" puts the view at 3 * TILE_WIDTH, 7 * TILE_HEIGHT;
     * an empty value leaves the view where it is.
     */
    internal fun resetCamera() {
        if (playState.currentZone.zone.initCamera != "") {
            val pos = playState.currentZone.zone.initCamera.split(",")
            try {
                FFContext.get(View, Components.PLAY_VIEW_CAMERA).ff_WorldPosition(pos[0].toInt() * Init.TILE_WIDTH, pos[1].toInt() * Init.TILE_HEIGHT)
            } catch (e: Exception) {
                // a malformed initial camera position is ignored
            }
        }
    }

    /**
     * Disposes the game, deletes the time counter and deactivates every sound activated in
     * initPlay.
     */
    override fun clearSystem() {
        disposeGame()
        FFContext.deleteQuietly(SimpleController, TIME_COUNTER)
        Init.Sounds.values().forEach { it.deactivate() }
    }

    /**
     * Resolved on every access from the current zone, so it follows zone changes; any tile set not
     * listed falls back to red.
     */
    val gameTileSet: GameTileSet
        get() {
            return when (playState.currentZone.zone.tileSet) {
                TileSet.PURPLE -> FFContext.get(Components.GAME_TILESET_PURPLE)
                TileSet.ORANGE -> FFContext.get(Components.GAME_TILESET_ORANGE)
                TileSet.YELLOW -> FFContext.get(Components.GAME_TILESET_YELLOW)
                TileSet.GREEN -> FFContext.get(Components.GAME_TILESET_GREEN)
                TileSet.BLU -> FFContext.get(Components.GAME_TILESET_BLU)
                else -> FFContext.get(Components.GAME_TILESET_RED)
            }
        }
}
