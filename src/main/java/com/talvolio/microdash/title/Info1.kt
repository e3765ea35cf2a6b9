/*
 * Builds an info screen for the title menu and switches away from it on input. On activation it
 * creates three entities for each listed game element: an icon sprite (animated when frames are
 * given), a title text and a subtext. The elements are laid out in two columns of ten rows. Every
 * created entity id is collected in componentIds so deactivate can delete them, and deactivate
 * also removes the update listener, so activate and deactivate must alternate. One text tint is
 * picked at random per activation and shared by all texts.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.graphics.sprite.ProtoSprite
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.Frame
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.Activation
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.util.collection.DynArray
import kotlin.random.Random

/**
 * Stateless apart from componentIds, which holds the entities of the current activation.
 */
object Info1 : Activation {

    /**
     * Icons are drawn at scale 3 and texts at scale 2.
     */
    private const val SCALE = 3f
    private const val TEXT_SCALE = 2f

    /**
     * Top-left anchor of the first icon; each row and column is offset from here.
     */
    private const val POSITION_Y = 200
    private const val POSITION_X = 130

    /**
     * A column is 400 units wide and a row 35 units tall, so for xStep 1 and yStep 3 the icon
     * lands at (130 + 400, 200 + 105) = (530, 305).
     */
    private const val STEP_X = 400
    private const val STEP_Y = 35

    /**
     * Filled by placeInfo with three ids per element (60 for the 20 elements) and emptied again in
     * deactivate.
     */
    private val componentIds = DynArray.of<CompId>(5, 5)

    /**
     * Kept as a single stored lambda so the exact same instance can be passed to both
     * registerListener and disposeListener.
     */
    private val keyControl: () -> Unit = {
        if (MainMenu.menuUpdateSchedule.needsUpdate()) {
            // Input is read only when the main menu's update schedule reports that an update is
            // due.
            val input = FFContext.input.getDevice("MicroDashInput")
            // QUIT goes back to MainMenu and FIRE_1 moves on to Info2; when both are typed in the
            // same update, QUIT wins because it is checked first.
            if (input.buttonTyped(FFInput.ButtonType.QUIT))
                Title.activateMenu(MainMenu)
            else if (input.buttonTyped(FFInput.ButtonType.FIRE_1))
                Title.activateMenu(Info2)
        }
    }

    override fun activate() {
        // nextInt(2, 31) yields an index from 2 to 30 inclusive, so Colors must have at least 31
        // entries.
        val textColor = Init.Colors.values()[Random.Default.nextInt(2, 31)].get()
        // Red game tiles and general tiles supply the icons; both must already be registered under
        // these keys.
        val tileSetR: GameTileSet = FFContext.get(GameTileSet, Components.GAME_TILESET_RED)

        val tileSetN: GeneralTileSet = FFContext.get(GeneralTileSet, Components.GENERAL_TILESET)

        // Each info line consists of an icon entity, a title text entity and a subtext entity
        fun placeInfo(
            sprite: ProtoSprite,
            animation: Array<Frame.SpriteFrame>?,
            text: String,
            subtext: String,
            xStep: Int,
            yStep: Int
        ) {
            // Each built entity's id is added to componentIds so deactivate can find it.
            componentIds + Entity.buildAndActivate {
                ff_With(ETransform) {
                    ff_View(Components.TITLE_VIEW)
                    // The icon sits at the base anchor shifted by whole column and row steps.
                    ff_Position(POSITION_X + STEP_X * xStep, POSITION_Y + STEP_Y * yStep)
                    ff_Scale(SCALE, SCALE)
                }
                ff_With(ESprite) {
                    ff_Sprite(sprite)
                }
                // Elements without frames stay static. Otherwise a looping animation drives the
                // sprite reference property, and the sprite frames are cast to int frames for it.
                if (animation != null)
                    ff_With(EAnimation) {
                        ff_WithActiveAnimation(IntTimelineProperties) {
                            @Suppress("UNCHECKED_CAST")
                            ff_Timeline = animation as Array<Frame.IntFrame>
                            ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                            ff_Looping = true
                        }
                    }
            }
            componentIds + Entity.buildAndActivate {
                ff_With(ETransform) {
                    ff_View(Components.TITLE_VIEW)
                    // Title text starts at x 170, 40 units right of the icon's base x of 130, in
                    // the same row.
                    ff_Position(170 + STEP_X * xStep, POSITION_Y + STEP_Y * yStep)
                    ff_Scale(TEXT_SCALE, TEXT_SCALE)
                }
                ff_With(EText) {
                    // Titles use FONT_1 and subtexts use FONT_2.
                    ff_FontAsset(Components.FONT_1)
                    ff_Tint(textColor)
                    ff_Text.append(text)
                }
            }
            componentIds + Entity.buildAndActivate {
                ff_With(ETransform) {
                    ff_View(Components.TITLE_VIEW)
                    // The subtext sits 18 units below the title, still inside the 35-unit row.
                    ff_Position(170 + STEP_X * xStep, POSITION_Y + 18 + STEP_Y * yStep)
                    ff_Scale(TEXT_SCALE, TEXT_SCALE)
                }
                ff_With(EText) {
                    ff_FontAsset(Components.FONT_2)
                    ff_Tint(textColor)
                    ff_Text.append(subtext)
                }
            }
        }

        // The left column (xStep 0) lists terrain, collectibles, portal, key and door in rows 0 to
        // 9; the subtext string is passed positionally as the fourth argument.
        placeInfo(
            sprite = tileSetR.ROCK,
            animation = null,
            text = "ROCK",
            "WATCH OUT ON FALLING STONES!",
            xStep = 0,
            yStep = 0,
        )
        placeInfo(
            sprite = tileSetR.WALL,
            animation = null,
            text = "WALL",
            "NO WAY*BUT YIELDS ON EXPLOSION",
            xStep = 0,
            yStep = 1,
        )
        // Animated elements pass a first frame as the static sprite plus the frame array for the
        // looping animation.
        placeInfo(
            sprite = tileSetR.MAGIC_WALL_1,
            animation = tileSetR.MAGIC_WALL,
            text = "MAGIC WALL",
            "TRANSFORM STONES WHEN ACTIVE",
            xStep = 0,
            yStep = 2,
        )
        placeInfo(
            sprite = tileSetR.SOLID_WALL,
            animation = null,
            text = "SOLID WALL",
            "ADAMANT*HARDER THEN DIAMOND",
            xStep = 0,
            yStep = 3,
        )
        placeInfo(
            sprite = tileSetR.DIAMOND_1,
            animation = tileSetR.DIAMOND1,
            text = "DIAMOND",
            "NICE AND SPARKLING*COLLECT THEM ALL",
            xStep = 0,
            yStep = 4,
        )
        placeInfo(
            sprite = tileSetR.EMERALD_1,
            animation = tileSetR.EMERALD1,
            text = "EMERALD",
            "RARE AND VALUABLE*COLLECT THEM ALL",
            xStep = 0,
            yStep = 5,
        )
        placeInfo(
            sprite = tileSetN.OPAL_BLU_1,
            animation = tileSetN.OPAL_BLU,
            text = "OPAL",
            "OPEN PORTALS AND UNLOCK CAVES",
            xStep = 0,
            yStep = 6,
        )
        placeInfo(
            sprite = tileSetN.PORTAL_BLU,
            animation = tileSetN.PORTAL_BLU_ANIM,
            text = "PORTAL",
            "THE DOOR TO OTHER DIMENSIONS",
            xStep = 0,
            yStep = 7,
        )
        placeInfo(
            sprite = tileSetN.KEY_RED,
            animation = null,
            text = "KEY",
            "OPEN LOCKED DOORS",
            xStep = 0,
            yStep = 8,
        )
        placeInfo(
            sprite = tileSetN.DOOR_RED,
            animation = null,
            text = "DOOR",
            "THE WAY IS BARRED",
            xStep = 0,
            yStep = 9,
        )

        // The right column (xStep 1) lists creatures, growing hazards, the arrow and the bomb in
        // rows 0 to 9.
        placeInfo(
            sprite = tileSetR.BUG_UP_1,
            animation = tileSetR.BUG_UP,
            text = "BUG",
            "HARMLESS BUT STOIC LIKE ROCK",
            xStep = 1,
            yStep = 0,
        )
        placeInfo(
            sprite = tileSetR.FIREFLY_1,
            animation = tileSetR.FIREFLY,
            text = "FIREFLY",
            "HIGHLY REACTIVE AND EXPLOSIVE",
            xStep = 1,
            yStep = 1,
        )
        placeInfo(
            sprite = tileSetR.BUTTERFLY_LEFT_1,
            animation = tileSetR.BUTTERFLY_LEFT,
            text = "BUTTERFLY",
            "EXPLODE LIKE DIAMOND",
            xStep = 1,
            yStep = 2,
        )
        placeInfo(
            sprite = tileSetR.SPIDER_UP_1,
            animation = tileSetR.SPIDER_UP,
            text = "SPIDER",
            "SPAWN BY ROCK HIT*EXPLODE LIKE EMERALD",
            xStep = 1,
            yStep = 3,
        )
        placeInfo(
            sprite = tileSetR.GHOST_RIGHT_1,
            animation = tileSetR.GHOST_RIGHT,
            text = "GHOST",
            "TAKE CARE*EXPLODE LIKE MAGIC",
            xStep = 1,
            yStep = 4,
        )
        placeInfo(
            sprite = tileSetN.AMOEBA_1,
            animation = tileSetN.AMOEBA,
            text = "AMOEBA",
            "GROWING TO STONE*OR TO DIAMOND WHEN TRAPPED",
            xStep = 1,
            yStep = 5,
        )
        placeInfo(
            sprite = tileSetN.LAVA_1,
            animation = tileSetN.LAVA,
            text = "LAVA",
            "ATTENTION HOT AND GROWING UNFOLDED",
            xStep = 1,
            yStep = 6,
        )
        placeInfo(
            sprite = tileSetR.SLIME_1,
            animation = tileSetR.SLIME,
            text = "SLIME",
            "DANGEROUS AND GROWING IN SPACE",
            xStep = 1,
            yStep = 7,
        )
        placeInfo(
            sprite = tileSetR.ARROW_RIGHT_1,
            animation = tileSetR.ARROW_EAST,
            text = "ARROW",
            "GO WITH THE FLOW*OR STUCK",
            xStep = 1,
            yStep = 8,
        )
        placeInfo(
            sprite = tileSetN.BOMB_1,
            animation = null,
            text = "BOMB",
            "PICKUP*PLACE*RUN",
            xStep = 1,
            yStep = 9,
        )
        // The listener is registered only after all entities exist, so input cannot switch menus
        // while the screen is still being built.
        FFContext.registerListener(FFApp.UpdateEvent, keyControl)
    }

    override fun deactivate() {
        // The listener is removed before the entities are deleted, so no further key handling runs
        // during teardown.
        FFContext.disposeListener(FFApp.UpdateEvent, keyControl)
        componentIds.forEach { FFContext.delete(it) }
        // Clearing the list stops the next activation from trying to delete ids that have already
        // been deleted.
        componentIds.clear()
    }
}
