/*
 * Builds and runs a scrollable list of the selected world's caves, with one highlighted entry that
 * the player can move, enter or leave. activate reads the world and its saved cave, then builds a
 * view. It creates entities for each cave: a separator, a map preview or lock, a title and an info
 * line. It then highlights the selection, positions the view and registers the key listener. Every
 * entity id goes into ids so deactivate can delete them together. Highlighting finds text entities
 * by the names "CaveTitle<n>" and "CaveInfo<n>", so initCaves must run before initNav.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.EMeta
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.graphics.view.View
import com.talvolio.microdash.Activation
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Init
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.graphics.sprites.GlobalTileSet
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.CAVE_IN
import com.talvolio.microdash.world.CaveData
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.microdash.world.TileSet
import com.talvolio.microdash.world.WorldData
import com.talvolio.util.collection.DynArray
import kotlin.math.abs

object CaveSelection : Activation {

    private val SCALE = 2f
    private val SCALE_TITLE = 3f
    private val POSITION_Y = 185
    private val POSITION_X = 120
    private val VIEW_WIDTH = 800
    private val VIEW_HEIGHT = 385
    private val CAVE_HEIGHT = 140
    private val CAVES_START_X = 120
    private val TILE_SIZE = 16
    private val TILE_SCALE = 16f
    private val textColor = Init.Colors.GREY_1.get()
    private val selectionColor = Init.Colors.RED_4.get()

    private var world = WorldData()
    /**
     * Index into world.caves of the highlighted entry, set in activate and moved only by one step
     * at a time in scroll.
     */
    private var caveSelection = -1
    /**
     * Collects the id of every entity built here so deactivate can delete them in one call.
     */
    private val ids: DynArray<CompId?> = DynArray<CompId?>(50, 20) { arrayOfNulls(it) }

    private var viewId: CompId = NO_COMP_ID
    private var animationId: CompId = NO_COMP_ID
    private var groupEntityId: CompId = NO_COMP_ID

    override fun activate() {
        world = GameState.selectedWorld
        // The start position is where the saved cave for this world sits in its cave list.
        caveSelection = world.caves.indexOf(GameState.getSelectedCave(world.worldName))

        viewId = View.buildAndActivate {
            ff_Bounds(POSITION_X, POSITION_Y, VIEW_WIDTH, VIEW_HEIGHT)
            ff_WorldPosition(0, 0)
            ff_BlendMode = BlendMode.NORMAL_ALPHA
        }

        // Order matters: the named text entities must exist before initNav tints them.
        initCaves()
        initNav()

        val view = FFContext[View, viewId]
        // The view is scrolled only after the entities exist, using the same offset formula that
        // scroll uses.
        view.ff_WorldPosition.y = getViewY()

        FFContext.registerListener(FFApp.UpdateEvent, keyControl)
    }

    private fun initCaves() {
        var index = 0
        for (cave in world.caves) {
            // Each cave gets a band CAVE_HEIGHT tall, so cave 2 starts at y 280.
            initCave(index, CAVE_HEIGHT * index, cave)
            index++
        }
    }

    private fun initCave(index: Int, y: Int, cave: CaveData) {
        // A separator goes above every cave but the first.
        if (index > 0) drawLine(y)
        val caveUnlocked = PlayUtils.isCaveUnlocked(world.worldName, cave)
        if (caveUnlocked)
            createIcon(y, cave)
        else
            createLock(y)

        // The name "CaveTitle$index" is the key initNav and disposeNav use to find this text.
        ids.plus(
            Entity.buildAndActivate {
                ff_With(EMeta) { ff_Name = "CaveTitle$index" }
                ff_With(ETransform) {
                    ff_View(viewId)
                    ff_Position(220, y)
                    ff_Scale(SCALE_TITLE, SCALE_TITLE)
                }
                ff_With(EText) {
                    ff_FontAsset(Components.FONT_1)
                    // For example "Crystal Cave" becomes "CRYSTAL CAVE", then "CRYSTAL " and
                    // finally "CRYSTAL".
                    ff_Text.append(cave.caveName.toUpperCase().replace("CAVE", "").trim())
                    ff_Tint(textColor)
                    ff_Blend = BlendMode.NORMAL_ALPHA
                }
            }
        )

        // Locked caves show what is needed to unlock them; unlocked ones show saved progress.
        val text =
            if (!caveUnlocked) {
                val unlockScore = toDisplayNumber(cave.unlockScore, 5)
                val unlockOpals = toDisplayNumber(cave.unlockOpals, 5)
                "UNLOCK SCORE....$unlockScore\n" +
                        "UNLOCK OPALS....$unlockOpals"
            } else {
                val bestScore = toDisplayNumber(GameState.getBestCaveScore(world.worldName, cave.caveName), 5)
                val opals = toDisplayNumber(GameState.getCollectedOpals(world.worldName, cave.caveName), 5)
                "BEST SCORE......$bestScore\n" +
                        "OPALS FOUND.....$opals"
            }

        ids.plus(
            Entity.buildAndActivate {
                ff_With(EMeta) { ff_Name = "CaveInfo$index" }
                ff_With(ETransform) {
                    ff_View(viewId)
                    ff_Position(220, y + 40)
                    ff_Scale(SCALE, SCALE)
                }
                ff_With(EText) {
                    ff_FontAsset(Components.FONT_1)
                    ff_Text.append(text)
                    ff_Tint(textColor)
                    ff_Blend = BlendMode.NORMAL_ALPHA
                }
            }
        )
    }

    /**
     * Left-pads with dots up to length, so 42 with length 5 gives "...42"; longer values are
     * returned unchanged.
     */
    private fun toDisplayNumber(number: Int, length: Int): String {
        var strVal = number.toString()
        while (strVal.length < length)
            strVal = ".$strVal"

        return strVal
    }

    private fun drawLine(y: Int) {
        val tileSet = FFContext[GlobalTileSet, Components.GLOBAL_TILESET]

        ids.plus(
            Entity.buildAndActivate {
                ff_With(ETransform) {
                    ff_View(viewId)
                    // The separator sits 30 units above the band's top, and one sprite is
                    // stretched 300 by 2.
                    ff_Position(200, y - 30)
                    ff_Scale(300f, 2f)
                }
                ff_With(ESprite) { ff_Sprite(tileSet.COLOR_15) }
            }
        )
    }

    private fun createLock(y: Int) {
        // The tileset is activated before it is fetched.
        FFContext.activate(Components.GENERAL_TILESET)
        val tileSet = FFContext[GeneralTileSet, Components.GENERAL_TILESET]

        ids.plus(
            Entity.buildAndActivate {
                ff_With(ETransform) {
                    ff_View(viewId)
                    ff_Position(136, y + 12)
                    ff_Scale(6f, 6f)
                }
                ff_With(ESprite) {
                    ff_Sprite(tileSet.LOCK)
                }
            }
        )
    }

    /**
     * Draws a 5 by 5 tile window of the cave's starting zone around its CAVE_IN tile as a preview
     * icon.
     */
    private fun createIcon(yPos: Int, cave: CaveData) {
        // find "cave in" position on maps
        val zones = cave.zones
        // Uses the first zone whose map holds CAVE_IN, else the first zone.
        val startZone = zones.firstOrNull { it.map.contains(CAVE_IN.code) } ?: cave.zones[0]
        val indexOf = startZone.map.indexOf(CAVE_IN.code)
        // If no zone holds CAVE_IN, indexOf gives -1 and abs turns it into 1, so the window is
        // placed around the second tile of the top row.
        val inIndex = abs(indexOf)
        // Example with width 20 and index 47: x = 7 - 2 = 5, y = 2 - 2 = 0, giving columns 5 to 9
        // and rows 0 to 4.
        var x = inIndex % startZone.width - 2
        var y = inIndex / startZone.width - 2
        var xx = x + 5
        var yy = y + 5

        // check bounds on x and y
        if (x < 0) 
            x = 0
        if (y < 0) 
            y = 0
        if (xx > startZone.width) 
            xx = startZone.width
        if (yy > startZone.height) 
            yy = startZone.height

        // check x and y size
        if (xx - x < 5) {
            if (xx == startZone.width) {
                --x
            } else 
                ++xx
        }
        if (yy - y < 5) {
            if (yy == startZone.height) {
                --y
            } else 
                ++yy
        }

        // The preview uses the game tileset matching the zone's colour, with red as the fallback.
        val tileSetId = when (startZone.tileSet) {
            TileSet.YELLOW -> Components.GAME_TILESET_YELLOW
            TileSet.BLU -> Components.GAME_TILESET_BLU
            TileSet.PURPLE -> Components.GAME_TILESET_PURPLE
            TileSet.ORANGE -> Components.GAME_TILESET_ORANGE
            TileSet.GREEN -> Components.GAME_TILESET_GREEN
            else -> Components.GAME_TILESET_RED
        }

        FFContext.activate(tileSetId)
        val gameTileSet = FFContext[GameTileSet, tileSetId]
        FFContext.activate(Components.GLOBAL_TILESET)
        val tileSet = FFContext[GlobalTileSet, Components.GLOBAL_TILESET]
        val generalTileSet = FFContext[GeneralTileSet, Components.GENERAL_TILESET]

        // render
        var xp = CAVES_START_X
        var yp = yPos
        // The map is row-major, so tile (xt, yt) is at yt * width + xt.
        for (yt in y until yy) {
            for (xt in x until xx) {
                val code = startZone.map[yt * startZone.width + xt]
                var sprite = gameTileSet.getSprite(code)
                // Codes with no game-tileset sprite are tried in the general tileset.
                if (sprite == null)
                    sprite = generalTileSet.getSprite(code)

                // A tile with no sprite in either set is drawn as COLOR_1 at TILE_SCALE instead of
                // SCALE.
                val scale = if (sprite != null) SCALE else TILE_SCALE

                ids.plus(
                    Entity.buildAndActivate {
                        ff_With(ETransform) {
                            ff_View(viewId)
                            ff_Position(xp, yp)
                            ff_Scale(scale, scale)
                        }
                        ff_With(ESprite) { ff_Sprite(sprite ?: tileSet.COLOR_1) }
                    }
                )

                // Each tile moves 16 units right, and each row goes 16 down and back to
                // CAVES_START_X.
                xp += TILE_SIZE

            }
            yp += TILE_SIZE
            xp = CAVES_START_X
        }
    }

    private fun initNav() {
        val cave = world.caves[caveSelection]
        // Locked caves are never tinted, so the selection shows no highlight on them.
        if (!PlayUtils.isCaveUnlocked(world.worldName, cave))
            return

        val title = FFContext["CaveTitle$caveSelection", EText]
        title.ff_Tint(selectionColor)
        val description = FFContext["CaveInfo$caveSelection", EText]
        description.ff_Tint(selectionColor)
    }

    /**
     * Resets both texts to textColor; for a locked cave they already have it.
     */
    private fun disposeNav() {
        val title = FFContext["CaveTitle$caveSelection", EText]
        title.ff_Tint(textColor)

        val description = FFContext["CaveInfo$caveSelection", EText]
        description.ff_Tint(textColor)
    }

    private fun scroll(scroll: Int) {
        disposeNav()
        // Callers check the bounds, so the sum stays within the cave list.
        caveSelection += scroll
        val view = FFContext[View, viewId]
        view.ff_WorldPosition.y = getViewY()
        initNav()
    }

    private fun getViewY(): Float {
        // Selection n gives -145.33333 + 140n, so selection 1 gives -5.33333; each step shifts the
        // view by exactly one band.
        return -145.33333f + (caveSelection * CAVE_HEIGHT)
    }

    override fun deactivate() {
        disposeNav()
        FFContext.disposeListener(FFApp.UpdateEvent, keyControl)
        // The list is cleared after deletion so the next activation starts empty.
        FFContext.deleteAllQuietly(ids)
        ids.clear()

        FFContext.deleteQuietly(animationId)
        animationId = NO_COMP_ID
        groupEntityId = NO_COMP_ID
        FFContext.deleteQuietly(viewId)
        viewId = NO_COMP_ID
    }

    internal fun back() {
        Title.activateMenu(WorldSelection)
    }

    /**
     * Locked caves ignore the request. Otherwise the title menus are torn down, and the selection
     * is saved before play starts.
     */
    internal fun enterCave() {
        if (!PlayUtils.isCaveUnlocked(world.worldName, world.caves[caveSelection]))
            return

        Title.deactivate()
        Title.dispose()
        GameState.setCaveSelection(world.worldName, caveSelection)
        Init.saveData()
        PlaySystem.initPlay(PlayState(world, world.caves[caveSelection]))
    }

    internal fun prevCave() {
        // The top entry has no predecessor, so UP does nothing there.
        if (caveSelection <= 0)
            return

        scroll(-1)
    }

    internal fun nextCave() {
        // The last entry has no successor, so DOWN does nothing there.
        if (caveSelection >= world.caves.size - 1)
            return

        scroll(1)
    }

    /**
     * Runs on every update event but acts only when the menu schedule allows it. The else-if chain
     * handles at most one button per tick, checking DOWN first.
     */
    private val keyControl: () -> Unit = {
        if (MainMenu.menuUpdateSchedule.needsUpdate()) {
            val input = FFContext.input.getDevice("MicroDashInput")

            if (input.buttonTyped(FFInput.ButtonType.DOWN))
                nextCave()
            else if (input.buttonTyped(FFInput.ButtonType.UP))
                prevCave()
            else if (input.buttonTyped(FFInput.ButtonType.ENTER))
                // ENTER and FIRE_1 both enter the cave.
                enterCave()
            else if (input.buttonTyped(FFInput.ButtonType.FIRE_1))
                enterCave()
            else if (input.buttonTyped(FFInput.ButtonType.QUIT))
                back()
        }
    }
}
