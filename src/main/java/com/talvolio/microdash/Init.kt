/*
 * Sets up the game's engine state and persistence. The object's init block runs once, on first
 * access: it orders the renderers, loads engine and unit systems, builds the keyboard and pad
 * input devices, and registers one sound asset per Sounds entry. loadData starts a worker thread
 * through loadWorldTask, which reads and rewrites the encrypted save file, binds a game controller
 * if one is present, and parses world files. A SimpleController polls a shared AtomicBoolean and,
 * once it is set, publishes worlds and worldList and opens the title screen. Save files and "enc:"
 * world files both go through the nested AES helper with the same secret.
 */
package com.talvolio.microdash

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.audio.AudioSystem
import com.talvolio.firefly.audio.SoundAsset
import com.talvolio.firefly.component.CompNameId
import com.talvolio.firefly.component.ComponentType
import com.talvolio.firefly.composite.CompositeSystem
import com.talvolio.firefly.control.SimpleController
import com.talvolio.firefly.control.action.ActionSystem
import com.talvolio.firefly.external.FFInput.ButtonType
import com.talvolio.firefly.graphics.TextureAsset
import com.talvolio.firefly.graphics.rendering.FullTileGridRenderer
import com.talvolio.firefly.graphics.rendering.MultiPositionSpriteRenderer
import com.talvolio.firefly.graphics.rendering.RenderingSystem
import com.talvolio.firefly.graphics.rendering.SimpleShapeRenderer
import com.talvolio.firefly.graphics.rendering.SimpleSpriteRenderer
import com.talvolio.firefly.graphics.rendering.SimpleTextRenderer
import com.talvolio.firefly.graphics.rendering.SpriteGroupRenderer
import com.talvolio.firefly.graphics.text.FontAsset
import com.talvolio.firefly.libgdx.DesktopInput.GLFWControllerInput
import com.talvolio.firefly.libgdx.DesktopInput.GLFWDesktopKeyboardInput
import com.talvolio.firefly.physics.animation.AnimationSystem
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.graphics.sprites.GlobalTileSet
import com.talvolio.microdash.title.Title
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.systems.AmoebaSystem
import com.talvolio.microdash.unit.systems.BugSystem
import com.talvolio.microdash.unit.systems.ButterflySystem
import com.talvolio.microdash.unit.systems.ExplosionSystem
import com.talvolio.microdash.unit.systems.FireflySystem
import com.talvolio.microdash.unit.systems.GhostSystem
import com.talvolio.microdash.unit.systems.ItemsSystem
import com.talvolio.microdash.unit.systems.LavaSystem
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.microdash.unit.systems.PassSystem
import com.talvolio.microdash.unit.systems.SandSystem
import com.talvolio.microdash.unit.systems.SlimeSystem
import com.talvolio.microdash.unit.systems.SpaceSystem
import com.talvolio.microdash.unit.systems.SpecialItemSystem
import com.talvolio.microdash.unit.systems.SpiderSystem
import com.talvolio.microdash.unit.systems.StoneSystem
import com.talvolio.microdash.unit.systems.WallSystem
import com.talvolio.microdash.world.DarkZoneRenderer
import com.talvolio.microdash.world.WorldData
import com.talvolio.util.graphics.RGBColor

import java.io.File
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Base64
import java.util.concurrent.atomic.AtomicBoolean

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import kotlin.random.Random

import org.lwjgl.glfw.GLFW.GLFW_KEY_A
import org.lwjgl.glfw.GLFW.GLFW_KEY_D
import org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN
import org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
import org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE
import org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT
import org.lwjgl.glfw.GLFW.GLFW_KEY_P
import org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT
import org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_ALT
import org.lwjgl.glfw.GLFW.GLFW_KEY_S
import org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE
import org.lwjgl.glfw.GLFW.GLFW_KEY_UP
import org.lwjgl.glfw.GLFW.GLFW_KEY_W

object Init {

    /**
     * Name of the combined input device. The init block builds it as an or-adapter, and
     * loadWorldTask re-creates it when a controller is found.
     */
    const val INPUT_DEVICE: String = "MicroDashInput"
    const val INPUT_DEVICE_OR: String = "MicroDashInputOR"
    const val INPUT_DEVICE_KEY1: String = "MicroDashInput_Key1"
    const val INPUT_DEVICE_KEY2: String = "MicroDashInput_Key2"
    const val INPUT_DEVICE_PAD: String = "MicroDashInput_Pad"

    /**
     * Passed as the secret to every AES call here, so the save file and encrypted world files are
     * keyed from this one string.
     */
    const val secret = "<save-file-secret>"

    /**
     * With KotlinModule registered, Jackson can build Kotlin classes such as SaveData and
     * WorldData through their constructors.
     */
    private val JSONMapper = ObjectMapper().registerModule(KotlinModule())
    val homeDir: String = System.getProperty("user.home")
    /**
     * For example, a home directory of "/home/u" gives saveDirectory "/home/u/microdash/" and
     * saveFile "/home/u/microdash/microdash.sav".
     */
    val saveDirectory = "$homeDir/microdash/"
    val saveFile = "${saveDirectory}microdash.sav"
    val inputUpdateSchedule = FFContext.timer.createUpdateScheduler(20f)

    /**
     * Runs once, the first time Init is touched, before any of its functions run.
     */
    init {
        // The renderers are handed over in this order, with DarkZoneRenderer last.
        RenderingSystem.setRenderingChain(
            FullTileGridRenderer,
            MultiPositionSpriteRenderer,
            SimpleSpriteRenderer,
            SpriteGroupRenderer,
            SimpleShapeRenderer,
            SimpleTextRenderer,
            DarkZoneRenderer,
        )

        FFContext.loadSystem(AnimationSystem)
        FFContext.loadSystem(CompositeSystem)
        FFContext.loadSystem(AudioSystem)
        FFContext.loadSystem(ActionSystem)

        // Each unit system is registered once, in this fixed order.
        MDUnitSystem.register(NanoSystem)
        MDUnitSystem.register(SandSystem)
        MDUnitSystem.register(SpaceSystem)
        MDUnitSystem.register(WallSystem)
        MDUnitSystem.register(StoneSystem)
        MDUnitSystem.register(FireflySystem)
        MDUnitSystem.register(PassSystem)
        MDUnitSystem.register(LavaSystem)
        MDUnitSystem.register(ItemsSystem)
        MDUnitSystem.register(GhostSystem)
        MDUnitSystem.register(BugSystem)
        MDUnitSystem.register(SpiderSystem)
        MDUnitSystem.register(ButterflySystem)
        MDUnitSystem.register(AmoebaSystem)
        MDUnitSystem.register(ExplosionSystem)
        MDUnitSystem.register(SlimeSystem)
        MDUnitSystem.register(SpecialItemSystem)

        // The first keyboard carries the full layout: WASD moves, Space and right Alt fire, Enter
        // confirms, P maps to BUTTON_0, and Escape quits.
        val keyInput1 = FFContext.input.createDevice(INPUT_DEVICE_KEY1, GLFWDesktopKeyboardInput)
        keyInput1.mapKeyInput(ButtonType.UP, GLFW_KEY_W)
        keyInput1.mapKeyInput(ButtonType.DOWN, GLFW_KEY_S)
        keyInput1.mapKeyInput(ButtonType.RIGHT, GLFW_KEY_D)
        keyInput1.mapKeyInput(ButtonType.LEFT, GLFW_KEY_A)
        keyInput1.mapKeyInput(ButtonType.FIRE_1, GLFW_KEY_SPACE)
        keyInput1.mapKeyInput(ButtonType.FIRE_2, GLFW_KEY_RIGHT_ALT)
        keyInput1.mapKeyInput(ButtonType.ENTER, GLFW_KEY_ENTER)
        keyInput1.mapKeyInput(ButtonType.BUTTON_0, GLFW_KEY_P)
        keyInput1.mapKeyInput(ButtonType.QUIT, GLFW_KEY_ESCAPE)

        // The second keyboard maps only the arrow keys, so it adds movement and nothing else.
        val keyInput2 = FFContext.input.createDevice(INPUT_DEVICE_KEY2, GLFWDesktopKeyboardInput)
        keyInput2.mapKeyInput(ButtonType.UP, GLFW_KEY_UP)
        keyInput2.mapKeyInput(ButtonType.DOWN, GLFW_KEY_DOWN)
        keyInput2.mapKeyInput(ButtonType.RIGHT, GLFW_KEY_RIGHT)
        keyInput2.mapKeyInput(ButtonType.LEFT, GLFW_KEY_LEFT)

        // INPUT_DEVICE_OR merges both keyboards. INPUT_DEVICE then pairs that with
        // "VOID_INPUT_DEVICE", and loadWorldTask swaps the pad into that slot when a controller
        // exists.
        FFContext.input.createOrAdapter(INPUT_DEVICE_OR, INPUT_DEVICE_KEY1, INPUT_DEVICE_KEY2)
        FFContext.input.createOrAdapter(INPUT_DEVICE, INPUT_DEVICE_OR, "VOID_INPUT_DEVICE")

        // The pad device exists from here on, but it is bound to a controller only in
        // loadWorldTask.
        FFContext.input.createDevice(INPUT_DEVICE_PAD, GLFWControllerInput)

        Sounds.init()
    }

    /**
     * Stays empty until WorldLoadController publishes the loaded worlds. The private setter keeps
     * every replacement inside this object.
     */
    internal var worlds: Map<String, WorldData> = emptyMap()
        private set
    /**
     * Holds the world names in load order; the next and previous lookups navigate by this order.
     */
    internal var worldList: List<String> = emptyList()
        private set
    /**
     * Holds a default SaveData until loadSaveData replaces it on the worker thread.
     */
    internal var saveData: SaveData = SaveData()
        private set

    val worldNames get() = worldList
    val fxVolume get() = saveData.settings.fxVolume
    val soundVolume get() = saveData.settings.soundVolume
    val screenScale get() = saveData.settings.playScreenScale

    /**
     * Compares the name's list index with the last index. With worldList [a, b, c], "b" gives 1 <
     * 2, which is true, and "c" gives 2 < 2, which is false.
     */
    fun hasNextWorld(worldName: String) = worldList.indexOf(worldName) < worldList.size  - 1
    fun hasPrevWorld(worldName: String) = worldList.indexOf(worldName) > 0

    /**
     * Takes the neighbouring name from worldList, then looks it up in worlds. An index past either
     * end throws, so check hasNextWorld or hasPrevWorld first.
     */
    fun getNextWorld(worldName: String) = worlds[worldList[worldList.indexOf(worldName) + 1]] ?: error("world not found")
    fun getPrevWorld(worldName: String) = worlds[worldList[worldList.indexOf(worldName) - 1]] ?: error("world not found")

    /**
     * Random.nextInt(6) yields 0 to 5, so each read picks one of the six colour tile sets.
     */
    val randomGameTileSet get() = when (Random.nextInt(6)) {
        0 -> FFContext[GameTileSet, Components.GAME_TILESET_RED]
        1 -> FFContext[GameTileSet, Components.GAME_TILESET_PURPLE]
        2 -> FFContext[GameTileSet, Components.GAME_TILESET_ORANGE]
        3 -> FFContext[GameTileSet, Components.GAME_TILESET_YELLOW]
        4 -> FFContext[GameTileSet, Components.GAME_TILESET_GREEN]
        5 -> FFContext[GameTileSet, Components.GAME_TILESET_BLU]
        else -> FFContext[GameTileSet, Components.GAME_TILESET_RED]
    }

    /**
     * Builds the texture atlas from ATLAS_FILE_NAME under the TEXTURE_ATLAS name, which the tile
     * sets in initTiles refer to.
     */
    fun initGraphics() {
        TextureAsset.build {
            ff_Name = Components.TEXTURE_ATLAS.name
            ff_ResourceName = Init.ATLAS_FILE_NAME
        }
    }

    /**
     * The global and general tile sets are only built, while both fonts and all six colour tile
     * sets are built and activated.
     */
    fun initTiles() {
        GlobalTileSet.build {
            ff_Name = Components.GLOBAL_TILESET.name
            ff_Texture(Components.TEXTURE_ATLAS)
        }

        GeneralTileSet.build {
            ff_Name = Components.GENERAL_TILESET.name
            ff_Texture(Components.TEXTURE_ATLAS)
        }

        FontAsset.buildAndActivate {
            ff_Name = Components.FONT_1.name
            font = "com/talvolio/microdash/tiny5.bdf"
            fontSize = 9
            format = FontAsset.Format.BDF_FONT
        }

        FontAsset.buildAndActivate {
            ff_Name = Components.FONT_2.name
            font = "com/talvolio/microdash/retro5.bdf"
            fontSize = 9
            format = FontAsset.Format.BDF_FONT
        }

        // Offsets are in 8-px tiles, taken from the pixel origins of each colour block.
        GameTileSet.buildAndActivate {
            ff_Name = Components.GAME_TILESET_RED.name
            ff_Texture(Components.TEXTURE_ATLAS)
            // Integer division gives 256 / 8 = 32 and 6 / 8 = 0, so this set starts at tile column
            // 32, row 0.
            ff_Offset(256 / Init.TILE_WIDTH, 6 / Init.TILE_HEIGHT)
        }

        GameTileSet.buildAndActivate {
            ff_Name = Components.GAME_TILESET_ORANGE.name
            ff_Texture(Components.TEXTURE_ATLAS)
            // 53 / 8 truncates to tile row 6.
            ff_Offset(256 / Init.TILE_WIDTH, 53 / Init.TILE_HEIGHT)
        }

        GameTileSet.buildAndActivate {
            ff_Name = Components.GAME_TILESET_BLU.name
            ff_Texture(Components.TEXTURE_ATLAS)
            ff_Offset(512 / Init.TILE_WIDTH, 6 / Init.TILE_HEIGHT)
        }

        GameTileSet.buildAndActivate {
            ff_Name = Components.GAME_TILESET_YELLOW.name
            ff_Texture(Components.TEXTURE_ATLAS)
            ff_Offset(512 / Init.TILE_WIDTH, 53 / Init.TILE_HEIGHT)
        }

        GameTileSet.buildAndActivate {
            ff_Name = Components.GAME_TILESET_PURPLE.name
            ff_Texture(Components.TEXTURE_ATLAS)
            // 100 / 8 truncates to tile row 12.
            ff_Offset(512 / Init.TILE_WIDTH, 100 / Init.TILE_HEIGHT)
        }

        GameTileSet.buildAndActivate {
            ff_Name = Components.GAME_TILESET_GREEN.name
            ff_Texture(Components.TEXTURE_ATLAS)
            ff_Offset(256 / Init.TILE_WIDTH, 100 / Init.TILE_HEIGHT)
        }
    }

    fun initTitleScreen() {
        Title.load()
        Title.activate()
    }

    fun checkState() {
    }


    /**
     * Splits loading across two threads. The worker thread fills worldData and then sets loaded,
     * and the controller publishes the result on the engine side only after it sees the flag.
     */
    fun loadData() {
        // AtomicBoolean carries the done signal between the worker thread and the controller.
        val loaded = AtomicBoolean(false)
        // Only the worker thread writes this list, and the controller reads it only after loaded
        // is true.
        val worldData = mutableListOf<WorldData>()

        // waits for the loading thread and then publishes the loaded worlds
        SimpleController.build {
            ff_Name = "WorldLoadController"
            // Checked each time the controller runs. Until the flag is set, the controller does
            // nothing.
            ff_ControlExpr = {
                if (loaded.get()) {
                    worlds = worldData.associateBy { it.worldName }
                    worldList = worldData.map { it.worldName }
                    // The controller deactivates itself, so worlds are published and the title
                    // screen opens only once.
                    FFContext.deactivate(SimpleController, "WorldLoadController")
                    LoadAnimation.deactivate()
                    initTitleScreen()
                }
            }
        }

        // loadWorldTask receives a lambda that returns the shared list and appends all parsed
        // worlds to it in one addAll.
        Thread {
            loadWorldTask { worldData }
            loaded.set(true)
        }.start()

        // The controller reads the flag on every run, so activating it after the thread starts
        // misses nothing.
        FFContext.activate(SimpleController, "WorldLoadController")
        LoadAnimation.activate()
    }

    /**
     * Rebuilds SaveData, putting the current game in the slot that matches its number. For slot 3,
     * game3 is replaced and game1, game2 and game4 are kept. A slot outside 1 to 4 keeps all four
     * slots.
     */
    fun saveData() {
        try {
            saveData = SaveData(
                saveData.settings,
                if (GameState.currentGame.slot == 1) GameState.currentGame else saveData.game1,
                if (GameState.currentGame.slot == 2) GameState.currentGame else saveData.game2,
                if (GameState.currentGame.slot == 3) GameState.currentGame else saveData.game3,
                if (GameState.currentGame.slot == 4) GameState.currentGame else saveData.game4
            )
            // The data goes to JSON first, then AES encryption with Base64 text output.
            val save = JSONMapper.writeValueAsString(saveData)
            val dir = File(saveDirectory)
            if (!dir.exists()) {
                // mkdir creates only the last directory, microdash, under the home directory.
                dir.mkdir()
            }
            // If encrypt returns null, !! throws, and the catch below handles it like any other
            // failure.
            File(saveFile).writeText(AES.encrypt(save, secret)!!)
        } catch (e: Exception) {
            // Every failure is only printed, so callers never receive an exception from saving.
            e.printStackTrace()
        }
    }

    /**
     * Runs on the worker thread started by loadData. It loads the save and writes it straight
     * back, so the file is created on the first run.
     */
    fun loadWorldTask(worldDataChannel: () -> MutableList<WorldData>) {
        loadSaveData()
        saveData()

        // init controller
        val gamePad = FFContext.input.getDeviceOf(INPUT_DEVICE_PAD) as GLFWControllerInput
        val controllerDefinitions = gamePad.getControllerDefinitions()
        // When controllers are present, only the first one is bound. QUIT goes to button 8, and
        // INPUT_DEVICE is rebuilt to merge the keyboards with the pad.
        if (controllerDefinitions.isNotEmpty()) {
            gamePad.setController(gamePad.getControllerDefinitions()[0])
            gamePad.mapButtonInput(ButtonType.QUIT, 8)
            FFContext.input.createOrAdapter(INPUT_DEVICE, INPUT_DEVICE_OR, INPUT_DEVICE_PAD)
        }

        val worldFiles = mutableListOf<String>()
        // The microdash.production property picks the world source. "demo" loads one classpath
        // world, "prod" loads seven, and any other value or no value scans assets/ for .mda and
        // .mdm files, ignoring case.
        when (System.getProperty("microdash.production")) {
            "demo" -> worldFiles.add("/world1.mda")
            "prod" -> {
                worldFiles.add("/world1.mda")
                worldFiles.add("/world2.mda")
                worldFiles.add("/world3.mda")
                worldFiles.add("/world4.mda")
                worldFiles.add("/world5.mda")
                worldFiles.add("/world6.mda")
                worldFiles.add("/world7.mda")
            }
            else -> {
                File("assets/").walkTopDown()
                    .filter { it.isFile && (it.name.endsWith(".mda", true) || it.name.endsWith(".mdm", true)) }
                    .forEach {
                        worldFiles.add(it.absolutePath)
                    }
            }
        }
        // .mds files from the save directory are appended in every mode, after the worlds above.
        File(saveDirectory).walkTopDown()
            .filter { it.isFile && it.name.endsWith(".mds", true) }
            .forEach {
                worldFiles.add(it.absolutePath)
            }

        // mapNotNull drops worlds that fail to load, so worldList follows this file order minus
        // the failures.
        val loaded = worldFiles.mapNotNull { loadWorld(it) }.toList()
        worldDataChannel().addAll(loaded)
    }

    /**
     * Tries the path as a classpath resource first. For a missing resource, getResource returns
     * null and readText throws, so the path is retried as a file. A parse failure returns null and
     * does not trigger the retry.
     */
    private fun loadWorld(resource: String): WorldData? {
            return try {
                val url = javaClass.getResource(resource)
                fileToWorldData(url.readText())
            } catch (e: Exception) {
                try {
                    fileToWorldData(File(resource).readText())
                } catch (e: Exception) {
                    println("Failed to load world from resource: $resource")
                    e.printStackTrace()
                    null
                }
            }
    }

    /**
     * Content that starts with "enc:" loses those four characters and is decrypted before parsing.
     * For example, "enc:XYZ" decrypts "XYZ". Anything else is parsed as plain JSON, and any
     * failure returns null.
     */
    private fun fileToWorldData(content: String): WorldData? {
        try {
            return if (content.startsWith("enc:"))
                JSONMapper.readValue<WorldData>(AES.decrypt(content.substring(4), secret)!!)
            else
               JSONMapper.readValue<WorldData>(content)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * A missing file, a null from decrypt (through !!), or bad JSON all fall back to a fresh
     * SaveData. saveData() then writes that fresh data.
     */
    private fun loadSaveData() {
        saveData = try {
            File(saveFile).readText().let {
                JSONMapper.readValue<SaveData>(AES.decrypt(it, secret)!!)
            }
        } catch (e: java.lang.Exception) {
            println("Failed to load game state from file. Create and save new game state.")
            SaveData()
        }
    }


    /**
     * Every entry is opaque, with alpha 255.
     */
    enum class Colors(private val prototype: RGBColor) {
        BLACK(RGBColor.of(0, 0, 0, 255)),
        WHITE(RGBColor.of(255, 255, 255, 255)),
        GREY_1(RGBColor.of(203, 219, 252, 255)),
        GREY_2(RGBColor.of(155, 173, 183, 255)),
        GREY_3(RGBColor.of(132, 126, 135, 255)),
        GREY_4(RGBColor.of(105, 106, 106, 255)),
        GREY_5(RGBColor.of(89, 86, 82, 255)),
        BLUE_1(RGBColor.of(95, 205, 228, 255)),
        BLUE_2(RGBColor.of(99, 155, 255, 255)),
        BLUE_3(RGBColor.of(91, 110, 255, 255)),
        BLUE_4(RGBColor.of(48, 96, 130, 255)),
        BLUE_5(RGBColor.of(63, 63, 116, 255)),
        BLUE_6(RGBColor.of(34, 32, 52, 255)),
        GREEN_1(RGBColor.of(153, 229, 80, 255)),
        GREEN_2(RGBColor.of(106, 190, 48, 255)),
        GREEN_3(RGBColor.of(55, 148, 110, 255)),
        GREEN_4(RGBColor.of(75, 105, 47, 255)),
        GREEN_5(RGBColor.of(50, 60, 57, 255)),
        BROWN_GREEN_1(RGBColor.of(143, 151, 74, 255)),
        BROWN_GREEN_2(RGBColor.of(138, 111, 48, 255)),
        BROWN_GREEN_3(RGBColor.of(82, 75, 36, 255)),
        BROWN_1(RGBColor.of(143, 86, 59, 255)),
        BROWN_2(RGBColor.of(102, 57, 49, 255)),
        VIOLET_1(RGBColor.of(118, 66, 138, 255)),
        VIOLET_2(RGBColor.of(69, 40, 60, 255)),
        YELLOW(RGBColor.of(251, 242, 54, 255)),
        PINK(RGBColor.of(215, 123, 186, 255)),
        RED_1(RGBColor.of(238, 195, 154, 255)),
        RED_2(RGBColor.of(217, 160, 102, 255)),
        ORANGE(RGBColor.of(223, 113, 38, 255)),
        RED_4(RGBColor.of(217, 87, 99, 255)),
        RED_5(RGBColor.of(172, 50, 50, 255));

        /**
         * Builds a new RGBColor from the prototype on each call.
         */
        fun get() = RGBColor(prototype)
    }

    /**
     * Each entry doubles as a component key. With componentType set to SoundAsset, FFContext
     * lookups with an entry find the asset that init built under the entry's name.
     */
    enum class Sounds(internal val file: String) : CompNameId {

        CAVE_COVER("sound/cavecover.ogg"),
        WALK1("sound/step1.ogg"),
        WALK2("sound/step2.ogg"),
        WALK_SAND1("sound/walkSand1.ogg"),
        WALK_SAND2("sound/walkSand2.ogg"),
        NANO_SPAWN("sound/nanospawn.ogg"),
        ENEMY_SPAWN("sound/enemyspawn.ogg"),
        PORTAL_OUT("sound/portalOut.ogg"),
        PORTAL_IN("sound/portalIn.ogg"),
        OPEN_DOOR("sound/opendoor.ogg"),
        DIAMOND_1("sound/diamond1.ogg"),
        DIAMOND_2("sound/diamond2.ogg"),
        DIAMOND_3("sound/diamond3.ogg"),
        DIAMOND_4("sound/diamond4.ogg"),
        DIAMOND_5("sound/diamond5.ogg"),
        DIAMOND_6("sound/diamond6.ogg"),
        DIAMOND_7("sound/diamond7.ogg"),
        DIAMOND_8("sound/diamond8.ogg"),
        DIAMOND_COLLECT("sound/pickup1.ogg"),
        EMERALD_COLLECT("sound/pickup2.ogg"),
        ROCK_1("sound/rock1.ogg"),
        ROCK_2("sound/rock2.ogg"),
        EXPLOSION("sound/explosion.ogg"),
        BOMB_FUSE("sound/fuse.ogg"),
        COLLECT_KEY("sound/keypickup.ogg"),
        COLLECT_OPAL("sound/pickopal.ogg"),
        COLLECT_BOMB("sound/pickbomb.ogg"),
        /**
         * COLLECT_SPECIAL reuses COLLECT_OPAL's file, and TIMEOUT reuses DIE's, but each entry
         * still gets its own asset by name.
         */
        COLLECT_SPECIAL("sound/pickopal.ogg"),
        CRACK("sound/crack.ogg"),
        WIN("sound/finished.ogg"),
        WIN2("sound/finished2.ogg"),
        DIE("sound/die.ogg"),
        COUNT_DOWN_1("sound/timeout1.ogg"),
        COUNT_DOWN_2("sound/timeout2.ogg"),
        COUNT_DOWN_3("sound/timeout3.ogg"),
        COUNT_DOWN_4("sound/timeout4.ogg"),
        COUNT_DOWN_5("sound/timeout5.ogg"),
        COUNT_DOWN_6("sound/timeout6.ogg"),
        COUNT_DOWN_7("sound/timeout7.ogg"),
        COUNT_DOWN_8("sound/timeout8.ogg"),
        COUNT_DOWN_9("sound/timeout9.ogg"),
        TIMEOUT("sound/die.ogg"),
        AMOEBA("sound/amoeba.ogg"),
        LAVA("sound/lava.ogg"),
        SLIME("sound/slime.ogg"),
        MAGIC_WALL("sound/magicWall.ogg")
        ;

        override val componentType: ComponentType<*>
            get() = SoundAsset
        /**
         * Holds -1 while the sound is inactive, and the asset's instanceId after activate.
         */
        internal var soundInstId = -1
            private set

        /**
         * Fetches the asset first, then activates it and records its instance id.
         */
        fun activate() {
            val asset = FFContext[SoundAsset, this]
            FFContext.activate(this)
            soundInstId = asset.instanceId
        }

        fun deactivate() {
            FFContext.deactivate(this)
            soundInstId = -1
        }

        companion object {
            /**
             * Builds one SoundAsset for every entry, named after the entry, from its file path.
             * The init block calls this once.
             */
            fun init() {
                for (it in values()) {
                    SoundAsset.build {
                        ff_Name = it.name
                        ff_ResourceName = it.file
                    }
                }
            }
        }
    }


    /**
     * Every encrypt or decrypt call resets the shared key from its secret argument, so the stored
     * key always belongs to the last secret used.
     */
    object AES {
        private var secretKey: SecretKeySpec? = null
        private lateinit var key: ByteArray

        /**
         * The secret's UTF-8 bytes go through SHA-1, which yields 20 bytes. copyOf(16) keeps the
         * first 16 bytes, giving an AES-128 key.
         */
        fun setKey(myKey: String) {
            var sha: MessageDigest? = null
            try {
                key = myKey.toByteArray(charset("UTF-8"))
                sha = MessageDigest.getInstance("SHA-1")
                key = sha.digest(key)
                key = key.copyOf(16)
                secretKey = SecretKeySpec(key, "AES")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }

        fun encrypt(strToEncrypt: String, secret: String): String? {
            try {
                setKey(secret)
                // The cipher is AES in ECB mode with PKCS5 padding, and the ciphertext is returned
                // as Base64 text. Returns null on any failure.
                val cipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
                cipher.init(Cipher.ENCRYPT_MODE, secretKey)
                return Base64.getEncoder()
                    .encodeToString(cipher.doFinal(strToEncrypt.toByteArray(charset("UTF-8"))))
            } catch (e: Exception) {
                println("Error while encrypting: $e")
            }
            return null
        }

        fun decrypt(strToDecrypt: String?, secret: String): String? {
            try {
                setKey(secret)
                // JCA transformation names ignore case, so this matches the encrypt
                // transformation.
                val cipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING")
                cipher.init(Cipher.DECRYPT_MODE, secretKey)
                // Base64 decoding, a wrong key, bad padding or a null input all land in the catch,
                // which makes the result null.
                return String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt)))
            } catch (e: Exception) {
                println("Error while decrypting: $e")
            }
            return null
        }
    }

    const val EMPTY_STRING = ""
    const val DEFAULT_SCREEN_WIDTH = 960
    const val DEFAULT_SCREEN_HEIGHT = 640
    const val TILE_WIDTH = 8
    const val TILE_HEIGHT = 8
    const val ZOOM_1_FACTOR = 4
    /**
     * 1f / 4 gives 0.25f.
     */
    const val ZOOM_1 = 1f / ZOOM_1_FACTOR
    const val ZOOM_2_FACTOR = 5
    const val ZOOM_3_FACTOR = 6
    /**
     * initGraphics loads the atlas texture from this name.
     */
    const private val ATLAS_FILE_NAME = "atlas.png"

}
