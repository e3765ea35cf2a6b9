/*
 * Builds the game's sprite sheet as a composite. Each sprite property is made at construction from
 * a tile column and row, goes into one list, and is grouped into frame arrays for animations. load
 * turns tile positions into pixels, appends an empty sprite and builds a sprite set asset from the
 * texture reference and that list. activate, deactivate and unload pass the asset id to FFContext,
 * and unload turns positions back into tiles. The texture reference must be resolved before load,
 * and load must come before the other three calls.
 */
package com.talvolio.microdash.graphics.sprites

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.ComponentRefResolver
import com.talvolio.firefly.composite.Composite
import com.talvolio.firefly.graphics.sprite.ProtoSprite
import com.talvolio.firefly.graphics.sprite.SpriteSetAsset
import com.talvolio.firefly.graphics.TextureAsset
import com.talvolio.firefly.physics.animation.timeline.Frame
import com.talvolio.firefly.system.component.SystemComponentSubType
import com.talvolio.microdash.Init
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.util.collection.DynArray
import com.talvolio.util.geom.Position
import kotlin.jvm.JvmField

/**
 * Property initializers run top to bottom, so sprites must stay declared above every val built
 * with of, and each frame array must stay below the sprites it names; moving a declaration upward
 * would make it read a property that is not yet initialized.
 */
class GameTileSet private constructor() : Composite() {

    /**
     * Stays -1 until ff_Texture resolves a reference. load passes it to the asset builder as it
     * is, so the resolver must have run before load.
     */
    @JvmField var textureAssetRef = -1
    /**
     * Tile-unit shift that load adds to every sprite position and unload subtracts again; changing
     * it between the two calls makes unload restore different tile positions than load started
     * from.
     */
    @JvmField val offset = Position()

    /**
     * Holds the id of the sprite set asset built in load until unload; NO_COMP_ID marks the
     * unloaded state.
     */
    private var tileSetAssetId = NO_COMP_ID
    /**
     * Every sprite made through of is handed here in declaration order, and this is the list load
     * converts and passes to the asset.
     */
    private val sprites = DynArray(50, 20, ProtoSpriteArrayFactory)
    /**
     * Its callback stores the resolved texture reference in textureAssetRef, which load then uses.
     */
    val ff_Texture = ComponentRefResolver(TextureAsset) { textureAssetRef = it }
    /**
     * Returns the same mutable Position object as offset, so writes through it change the offset
     * used by load and unload.
     */
    val ff_Offset: Position
        get() = offset

    /**
     * Scans the list and returns the first sprite whose name equals code, or null. Sprites left at
     * the placeholder name all share it, so asking for that name finds only the earliest one; if
     * two entries ever carry the same code, the earlier one wins.
     */
    fun getSprite(code: String) = sprites.firstOrNull { it.ff_Name == code }

    /**
     * Only positions are converted; widths and heights keep the values given to of. With offset
     * (1, 0), WALL at tile (3, 2) moves to ((3 + 1) * TILE_WIDTH, 2 * TILE_HEIGHT).
     */
    override fun load() {
        // tile coordinates (shifted by offset) to pixel coordinates
        sprites.forEach { s ->
            s.ff_textureBounds.pos.x = (s.ff_textureBounds.pos.x + offset.x) * Init.TILE_WIDTH
            s.ff_textureBounds.pos.y = (s.ff_textureBounds.pos.y + offset.y) * Init.TILE_HEIGHT
        }
        // Appended after the loop so the conversion does not shift it, and before building so that
        // EMPTY, which ends the NANO_IN animation, is part of the data passed to the asset.
        sprites.add(EMPTY)
        // Builds the asset from the texture reference and the current list, keeping only its id
        // for the lifecycle calls below.
        tileSetAssetId = SpriteSetAsset.build {
            ff_Texture(textureAssetRef)
            ff_SpriteData.addAll(sprites)
        }
    }

    override fun activate() {
        // Uses the id stored by load; called before load, it passes NO_COMP_ID.
        FFContext.activate(tileSetAssetId)
    }

    override fun deactivate() {
        FFContext.deactivate(tileSetAssetId)
    }

    /**
     * Expects a preceding load: it divides pixel positions, so running it on tile positions would
     * corrupt them.
     */
    override fun unload() {
        // The asset is deleted before positions are reverted, and the id is reset so a later
        // activate or deactivate does not refer to the deleted asset.
        FFContext.delete(tileSetAssetId)
        tileSetAssetId = NO_COMP_ID
        // pixel coordinates back to tile coordinates
        sprites.forEach { s ->
            s.ff_textureBounds.pos.x = s.ff_textureBounds.pos.x / Init.TILE_WIDTH - offset.x
            // Inverse of load's formula: x = 4 * TILE_WIDTH with offset.x 1 gives 4 - 1 = 3. The
            // loop still covers EMPTY, which is removed only afterwards.
            s.ff_textureBounds.pos.y = s.ff_textureBounds.pos.y / Init.TILE_HEIGHT - offset.y
        }
        // Restores the list to its state before load, so the next load appends EMPTY exactly once.
        sprites.remove(EMPTY)
    }

    /**
     * Sizes default to one tile and the name to a shared placeholder. fh sets ff_HFlip and fv sets
     * ff_VFlip. Several sprites reuse one tile under different names or flips, so each unit type
     * code has its own entry for getSprite.
     */
    private fun of(x: Int, y: Int, w: Int = 1, h: Int = 1, name: String = "[[NO_NAME]]", fh: Boolean = false, fv: Boolean = false) : ProtoSprite {
        // Builds the sprite from tile column x, row y and size in tiles, hands it to the sprites
        // list through DynArray's plus operator, and returns it so the val keeps a reference for
        // the frame arrays below.
        val result = ProtoSprite.of(SpriteProtoInit(name, x, y, w, h, fh, fv))
        sprites + result
        return result
    }

    /**
     * Wraps a sprite with a display interval, default 100; frames given 200 or 300 below stay two
     * or three times as long as default frames.
     */
    internal fun frameOf(sprite: ProtoSprite, interval: Long = 100) : Frame.SpriteFrame {
        return Frame.SpriteFrame.of {
            ff_Interval = interval
            ff_Sprite = sprite
        }
    }

    /* SPRITES */

    val EMPTY = ProtoSprite.of { ff_textureBounds(0, 0, 0, 0) }

    /**
     * Named with the CAVE_IN code, so getSprite for that code returns this tile (0, 0) sprite.
     */
    val NANO = of(0, 0, name = MDUnitSystem.Companion.MDUnitType.CAVE_IN.code)
    val NANO_RIGHT_1 = of( 1, 0)
    val NANO_RIGHT_2 = of(2,  0)
    val NANO_RIGHT_3 = of( 3, 0)
    val NANO_RIGHT_4= of( 4,  0)
    /**
     * Left-facing frames reuse the right-facing tiles 1 to 4 of row 0 with fv set.
     */
    val NANO_LEFT_1 = of( 1,  0, fv = true)
    val NANO_LEFT_2 = of( 2,  0, fv = true)
    val NANO_LEFT_3 = of( 3,  0, fv = true)
    val NANO_LEFT_4 = of( 4,  0, fv = true)
    val NANO_9  = of(  0, 1)
    val NANO_10  = of(  1, 1)
    val NANO_11  = of(  2, 1)
    val NANO_12  = of(  3, 1)
    val NANO_11_FLIPPED  = of(  2, 1, fv = true)
    val NANO_13  = of(  4, 1)
    val NANO_14  = of(  5, 1)
    val NANO_IN_1  = of(  6, 0)
    val NANO_IN_2  = of(  7, 0)
    /**
     * NANO_IN_3 and NANO_OUT_1 are separate entries for the same tile (7, 1), as are NANO_IN_2 and
     * NANO_OUT_2 for (7, 0).
     */
    val NANO_IN_3  = of(  7, 1)
    val NANO_OUT_1  = of(  7, 1)
    val NANO_OUT_2  = of(  7, 0)
    val NANO_OUT_3  = of(  6, 1)
    val SAND_1  = of(  0, 2, name = MDUnitSystem.Companion.MDUnitType.SAND1.code)
    val SAND_2  = of(  1, 2, name = MDUnitSystem.Companion.MDUnitType.SAND2.code)
    val ROCK  = of(  2, 2, name = MDUnitSystem.Companion.MDUnitType.ROCK.code)
    val WALL  = of(  3, 2, name = MDUnitSystem.Companion.MDUnitType.WALL.code)
    /**
     * WALL, WALL_DECO and WALL_DECO_M all use tile (3, 2); only the names differ, so each unit
     * code finds its own entry.
     */
    val WALL_DECO  = of(  3, 2, name = MDUnitSystem.Companion.MDUnitType.SPACE_DECO_WALL.code)
    val WALL_DECO_M  = of(  3, 2, name = MDUnitSystem.Companion.MDUnitType.MAGIC_WALL.code)
    val MAGIC_WALL_1  = of(  4, 2)
    val MAGIC_WALL_2  = of(  5, 2)
    val MAGIC_WALL_3  = of(  6, 2)
    val MAGIC_WALL_4  = of(  7, 2)
    val DIAMOND_1  = of(  0, 3, name = MDUnitSystem.Companion.MDUnitType.DIAMOND.code)
    val DIAMOND_2  = of(  1, 3)
    val DIAMOND_3  = of(  2, 3)
    val DIAMOND_4  = of(  3, 3)
    val DIAMOND_5  = of(  4, 3)
    val DIAMOND_6  = of(  5, 3)
    val SOLID_WALL  = of(  6, 3, name = MDUnitSystem.Companion.MDUnitType.SOLID_WALL.code)
    val SOLID_WALL_OPEN  = of(  7, 3)
    /**
     * SOLID_WALL, OUT_DECO and SOLID_DECO share tile (6, 3) under three codes.
     */
    val OUT_DECO  = of(  6, 3, name = MDUnitSystem.Companion.MDUnitType.CAVE_OUT.code)
    val SOLID_DECO  = of(  6, 3, name = MDUnitSystem.Companion.MDUnitType.SPACE_DECO_SOLID_WALL.code)
    val BUG_UP_1  = of(  0, 4, name = MDUnitSystem.Companion.MDUnitType.BUG_UP.code)
    val BUG_UP_2  = of(  1, 4)
    val BUG_UP_3  = of(  2, 4)
    val BUG_UP_4  = of(  3, 4)
    val BUG_RIGHT_1  = of(  4, 4, name = MDUnitSystem.Companion.MDUnitType.BUG_RIGHT.code)
    val BUG_RIGHT_2  = of(  5, 4)
    val BUG_RIGHT_3  = of(  6, 4)
    val BUG_RIGHT_4  = of(  7, 4)
    /**
     * Down frames reuse the up tiles of row 4 with fh set; the left frames below reuse the right
     * tiles with fv.
     */
    val BUG_DOWN_1  = of(  0, 4, name = MDUnitSystem.Companion.MDUnitType.BUG_DOWN.code, fh = true)
    val BUG_DOWN_2  = of(  1, 4, fh = true)
    val BUG_DOWN_3  = of(  2, 4, fh = true)
    val BUG_DOWN_4  = of(  3, 4, fh = true)
    val BUG_LEFT_1  = of(  4, 4, name = MDUnitSystem.Companion.MDUnitType.BUG_LEFT.code, fv = true)
    val BUG_LEFT_2  = of(  5, 4, fv = true)
    val BUG_LEFT_3  = of(  6, 4, fv = true)
    val BUG_LEFT_4  = of(  7, 4, fv = true)
    val SPIDER_UP_1  = of(  0, 11, name = MDUnitSystem.Companion.MDUnitType.SPIDER_UP.code)
    val SPIDER_UP_2  = of(  1, 11)
    val SPIDER_UP_3  = of(  2, 11)
    val SPIDER_RIGHT_1  = of(  3, 11, name = MDUnitSystem.Companion.MDUnitType.SPIDER_RIGHT.code)
    val SPIDER_RIGHT_2  = of(  4, 11)
    val SPIDER_RIGHT_3  = of(  5, 11)
    /**
     * Spiders on row 11 follow the same scheme: down mirrors up with fh, left mirrors right with
     * fv.
     */
    val SPIDER_DOWN_1  = of(  0, 11, name = MDUnitSystem.Companion.MDUnitType.SPIDER_DOWN.code, fh = true)
    val SPIDER_DOWN_2  = of(  1, 11, fh = true)
    val SPIDER_DOWN_3  = of(  2, 11, fh = true)
    val SPIDER_LEFT_1  = of(  3, 11, name = MDUnitSystem.Companion.MDUnitType.SPIDER_LEFT.code, fv = true)
    val SPIDER_LEFT_2  = of(  4, 11, fv = true)
    val SPIDER_LEFT_3  = of(  5, 11, fv = true)
    val BUTTERFLY_RIGHT_1  = of(  0, 5, name = MDUnitSystem.Companion.MDUnitType.BUTTERFLY_RIGHT.code)
    val BUTTERFLY_RIGHT_2  = of(  1, 5)
    val BUTTERFLY_RIGHT_3  = of(  2, 5)
    val BUTTERFLY_RIGHT_4  = of(  3, 5)
    val BUTTERFLY_UP_1  = of(  4, 5, name = MDUnitSystem.Companion.MDUnitType.BUTTERFLY_UP.code)
    /**
     * BUTTERFLY_DOWN and BUTTERFLY_UP reuse the first right and left tiles; only right and left
     * get frame arrays below.
     */
    val BUTTERFLY_DOWN_1  = of(  0, 5, name = MDUnitSystem.Companion.MDUnitType.BUTTERFLY_DOWN.code)
    val BUTTERFLY_LEFT_1  = of(  4, 5, name = MDUnitSystem.Companion.MDUnitType.BUTTERFLY_LEFT.code)
    val BUTTERFLY_LEFT_2  = of(  5, 5)
    val BUTTERFLY_LEFT_3  = of(  6, 5)
    val BUTTERFLY_LEFT_4  = of(  7, 5)
    val EXP_B_1  = of( 0, 6)
    val EXP_B_2  = of( 1, 6)
    val EXP_B_3  = of( 2, 6)
    val EXP_B_4  = of( 3, 6)
    val EXP_B_5  = of( 4, 6)
    val EXP_B_6  = of( 5, 6)
    val EXP_B_7  = of( 6, 6)
    val EXP_B_8  = of( 7, 6)
    /**
     * Explosion A takes columns 6 and 7 of rows 7, 9 and 11, beside the ghost, emerald and spider
     * tiles on those rows.
     */
    val EXP_A_1  = of( 6, 7)
    val EXP_A_2  = of( 7, 7)
    val EXP_A_3  = of( 6, 9)
    val EXP_A_4  = of( 7, 9)
    val EXP_A_5  = of( 6, 11)
    val EXP_A_6  = of( 7, 11)
    val GHOST_RIGHT_1  = of( 0, 7, name = MDUnitSystem.Companion.MDUnitType.GHOST_RIGHT.code)
    /**
     * Carries the GHOST_UP code, so that unit maps to the second ghost frame; GHOST_LEFT_2 does
     * likewise for GHOST_DOWN.
     */
    val GHOST_RIGHT_2  = of( 1, 7, name = MDUnitSystem.Companion.MDUnitType.GHOST_UP.code)
    val GHOST_RIGHT_3  = of( 2, 7)
    val GHOST_RIGHT_4  = of( 3, 7)
    val GHOST_RIGHT_5  = of( 4, 7)
    val GHOST_RIGHT_6  = of( 5, 7)
    val GHOST_LEFT_1  = of( 0, 7, name = MDUnitSystem.Companion.MDUnitType.GHOST_LEFT.code, fv = true)
    val GHOST_LEFT_2  = of( 1, 7, name = MDUnitSystem.Companion.MDUnitType.GHOST_DOWN.code, fv = true)
    val GHOST_LEFT_3  = of( 2, 7, fv = true)
    val GHOST_LEFT_4  = of( 3, 7, fv = true)
    val GHOST_LEFT_5  = of( 4, 7, fv = true)
    val GHOST_LEFT_6  = of( 5, 7, fv = true)
    val EMERALD_1  = of( 0, 9, name = MDUnitSystem.Companion.MDUnitType.EMERALD.code)
    val EMERALD_2  = of( 1, 9)
    val EMERALD_3  = of( 2, 9)
    val EMERALD_4  = of( 3, 9)
    val EMERALD_5  = of( 4, 9)
    val EMERALD_6  = of( 5, 9)
    /**
     * Each firefly frame carries a different direction code, while all four together form the
     * single FIREFLY array.
     */
    val FIREFLY_1  = of( 0, 10, name = MDUnitSystem.Companion.MDUnitType.FIREFLY_DOWN.code)
    val FIREFLY_2  = of( 1, 10, name = MDUnitSystem.Companion.MDUnitType.FIREFLY_LEFT.code)
    val FIREFLY_3  = of( 2, 10, name = MDUnitSystem.Companion.MDUnitType.FIREFLY_RIGHT.code)
    val FIREFLY_4  = of( 3, 10, name = MDUnitSystem.Companion.MDUnitType.FIREFLY_UP.code)
    val ARROW_RIGHT_1  = of( 4, 10, name = MDUnitSystem.Companion.MDUnitType.ARROW_EAST.code)
    val ARROW_RIGHT_2  = of( 6, 10)
    val ARROW_LEFT_1  = of( 4, 10, name = MDUnitSystem.Companion.MDUnitType.ARROW_WEST.code, fv = true)
    val ARROW_LEFT_2  = of( 6, 10, fv = true)
    /**
     * North arrows reuse the south tiles (5, 10) and (7, 10) with fh set.
     */
    val ARROW_NORTH_1  = of( 5, 10, name = MDUnitSystem.Companion.MDUnitType.ARROW_NORTH.code, fh = true)
    val ARROW_NORTH_2  = of( 7, 10, fh = true)
    val ARROW_SOUTH_1  = of( 5, 10, name = MDUnitSystem.Companion.MDUnitType.ARROW_SOUTH.code)
    val ARROW_SOUTH_2  = of( 7, 10)
    val SLIME_1  = of( 0, 8, name = MDUnitSystem.Companion.MDUnitType.SLIME.code)
    val SLIME_2  = of( 1, 8)
    val SLIME_3  = of( 2, 8)
    val SLIME_4  = of( 3, 8)
    val SLIME_DROP_1  = of( 4, 8)
    val SLIME_DROP_2  = of( 5, 8)
    val SLIME_DROP_3  = of( 6, 8)
    val SLIME_DROP_4  = of( 7, 8)
    val ITEM_SAND  = of( 0, 12, name = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_SAND.code)
    val ITEM_WALL_LEFT  = of( 1, 12, name = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_LEFT.code)
    /**
     * The right wall item mirrors the left item's tile (1, 12) with fv, and the south item mirrors
     * the north one's tile (3, 12) with fh.
     */
    val ITEM_WALL_RIGHT  = of( 1, 12, name = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_RIGHT.code, fv = true)
    val ITEM_WALL_H  = of( 2, 12, name = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_H.code)
    val ITEM_WALL_NORTH  = of( 3, 12, name = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_NORTH.code)
    val ITEM_WALL_SOUTH  = of( 3, 12, name = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_SOUTH.code, fh = true)
    val ITEM_WALL_V  = of( 4, 12, name = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_WALL_V.code)
    val ITEM_FRUIT  = of( 5, 12, name = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_FRUIT.code)
    val ITEM_ENEMY  = of( 6, 12, name = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_ENEMY.code)
    val ITEM_TREASURE  = of( 7, 12, name = MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_TREASURE.code)

    /**
     * NANO_ENTERING and OUT hold the same two 200 frames as separate arrays.
     */
    val NANO_ENTERING = arrayOf<Frame.SpriteFrame>(
        frameOf(SOLID_WALL, 200),
        frameOf(SOLID_WALL_OPEN, 200)
    )
    /**
     * Ends on EMPTY at the default interval; NANO_OUT below plays tiles in reverse of these and
     * ends on NANO instead.
     */
    val NANO_IN = arrayOf<Frame.SpriteFrame>(
        frameOf(NANO_IN_1, 200),
        frameOf(NANO_IN_2, 200),
        frameOf(NANO_IN_3, 200),
        frameOf(EMPTY)
    )
    val NANO_OUT = arrayOf<Frame.SpriteFrame>(
        frameOf(NANO_OUT_1, 200),
        frameOf(NANO_OUT_2, 200),
        frameOf(NANO_OUT_3, 200),
        frameOf(NANO)
    )
    val OUT = arrayOf<Frame.SpriteFrame>(
        frameOf(SOLID_WALL, 200),
        frameOf(SOLID_WALL_OPEN, 200)
    )
    val NANO_RIGHT = arrayOf<Frame.SpriteFrame>(
        frameOf(NANO_RIGHT_1),
        frameOf(NANO_RIGHT_2),
        frameOf(NANO_RIGHT_3),
        frameOf(NANO_RIGHT_4)
    )
    val NANO_LEFT = arrayOf<Frame.SpriteFrame>(
        frameOf(NANO_LEFT_1),
        frameOf(NANO_LEFT_2),
        frameOf(NANO_LEFT_3),
        frameOf(NANO_LEFT_4)
    )
    /**
     * Nine frames alternating NANO, NANO_9 and NANO_10, starting and ending on NANO.
     */
    val NANO_BLINK = arrayOf<Frame.SpriteFrame>(
        frameOf(NANO),
        frameOf(NANO_9),
        frameOf(NANO_10),
        frameOf(NANO_9),
        frameOf(NANO),
        frameOf(NANO_9),
        frameOf(NANO_10),
        frameOf(NANO_9),
        frameOf(NANO)
    )
    val NANO_WIGGLE = arrayOf<Frame.SpriteFrame>(
        frameOf(NANO),
        frameOf(NANO_11),
        frameOf(NANO_12),
        frameOf(NANO_11_FLIPPED),
        frameOf(NANO)
    )
    /**
     * NANO_13 is held 200 each time and alternates five times with NANO_14, between an opening and
     * a closing NANO.
     */
    val NANO_WAITING = arrayOf<Frame.SpriteFrame>(
        frameOf(NANO),
        frameOf(NANO_13, 200),
        frameOf(NANO_14),
        frameOf(NANO_13, 200),
        frameOf(NANO_14),
        frameOf(NANO_13, 200),
        frameOf(NANO_14),
        frameOf(NANO_13, 200),
        frameOf(NANO_14),
        frameOf(NANO_13, 200),
        frameOf(NANO_14),
        frameOf(NANO)
    )
    val MAGIC_WALL = arrayOf<Frame.SpriteFrame>(
        frameOf(MAGIC_WALL_1),
        frameOf(MAGIC_WALL_2),
        frameOf(MAGIC_WALL_3),
        frameOf(MAGIC_WALL_4),
    )
    val DIAMOND1 = arrayOf<Frame.SpriteFrame>(
        frameOf(DIAMOND_1),
        frameOf(DIAMOND_2),
        frameOf(DIAMOND_3),
        frameOf(DIAMOND_4),
        frameOf(DIAMOND_5),
        frameOf(DIAMOND_6),
    )
    /**
     * Same six frames as DIAMOND1 but starting three frames later, so diamonds on the two arrays
     * show different frames at the same moment.
     */
    val DIAMOND2 = arrayOf<Frame.SpriteFrame>(
        frameOf(DIAMOND_4),
        frameOf(DIAMOND_5),
        frameOf(DIAMOND_6),
        frameOf(DIAMOND_1),
        frameOf(DIAMOND_2),
        frameOf(DIAMOND_3),
    )
    val BUG_UP = arrayOf<Frame.SpriteFrame>(
        frameOf(BUG_UP_1),
        frameOf(BUG_UP_2),
        frameOf(BUG_UP_3),
        frameOf(BUG_UP_4),
    )
    val BUG_DOWN = arrayOf<Frame.SpriteFrame>(
        frameOf(BUG_DOWN_1),
        frameOf(BUG_DOWN_2),
        frameOf(BUG_DOWN_3),
        frameOf(BUG_DOWN_4),
    )
    val BUG_LEFT = arrayOf<Frame.SpriteFrame>(
        frameOf(BUG_LEFT_1),
        frameOf(BUG_LEFT_2),
        frameOf(BUG_LEFT_3),
        frameOf(BUG_LEFT_4),
    )
    val BUG_RIGHT = arrayOf<Frame.SpriteFrame>(
        frameOf(BUG_RIGHT_1),
        frameOf(BUG_RIGHT_2),
        frameOf(BUG_RIGHT_3),
        frameOf(BUG_RIGHT_4),
    )
    val SPIDER_UP = arrayOf<Frame.SpriteFrame>(
        frameOf(SPIDER_UP_1),
        frameOf(SPIDER_UP_2),
        frameOf(SPIDER_UP_3),
    )
    val SPIDER_DOWN = arrayOf<Frame.SpriteFrame>(
        frameOf(SPIDER_DOWN_1),
        frameOf(SPIDER_DOWN_2),
        frameOf(SPIDER_DOWN_3),
    )
    val SPIDER_LEFT = arrayOf<Frame.SpriteFrame>(
        frameOf(SPIDER_LEFT_1),
        frameOf(SPIDER_LEFT_2),
        frameOf(SPIDER_LEFT_3),
    )
    val SPIDER_RIGHT = arrayOf<Frame.SpriteFrame>(
        frameOf(SPIDER_RIGHT_1),
        frameOf(SPIDER_RIGHT_2),
        frameOf(SPIDER_RIGHT_3),
    )
    /**
     * The first butterfly frame is held 300, longer than the three that follow.
     */
    val BUTTERFLY_LEFT = arrayOf<Frame.SpriteFrame>(
        frameOf(BUTTERFLY_LEFT_1, 300),
        frameOf(BUTTERFLY_LEFT_2),
        frameOf(BUTTERFLY_LEFT_3),
        frameOf(BUTTERFLY_LEFT_4),
    )
    val BUTTERFLY_RIGHT = arrayOf<Frame.SpriteFrame>(
        frameOf(BUTTERFLY_RIGHT_1, 300),
        frameOf(BUTTERFLY_RIGHT_2),
        frameOf(BUTTERFLY_RIGHT_3),
        frameOf(BUTTERFLY_RIGHT_4),
    )
    val EXPLOSION_1 = arrayOf<Frame.SpriteFrame>(
        frameOf(EXP_A_1),
        frameOf(EXP_A_2),
        frameOf(EXP_A_3),
        frameOf(EXP_A_4),
        frameOf(EXP_A_5),
        frameOf(EXP_A_6),
    )
    val EXPLOSION_2 = arrayOf<Frame.SpriteFrame>(
        frameOf(EXP_B_1),
        frameOf(EXP_B_2),
        frameOf(EXP_B_3),
        frameOf(EXP_B_4),
        frameOf(EXP_B_5),
        frameOf(EXP_B_6),
        frameOf(EXP_B_7),
        frameOf(EXP_B_8),
    )
    val GHOST_LEFT = arrayOf<Frame.SpriteFrame>(
        frameOf(GHOST_LEFT_1),
        frameOf(GHOST_LEFT_2),
        frameOf(GHOST_LEFT_3),
        frameOf(GHOST_LEFT_4),
        frameOf(GHOST_LEFT_5),
        frameOf(GHOST_LEFT_6),
    )
    val GHOST_RIGHT = arrayOf<Frame.SpriteFrame>(
        frameOf(GHOST_RIGHT_1),
        frameOf(GHOST_RIGHT_2),
        frameOf(GHOST_RIGHT_3),
        frameOf(GHOST_RIGHT_4),
        frameOf(GHOST_RIGHT_5),
        frameOf(GHOST_RIGHT_6),
    )
    val EMERALD1 = arrayOf<Frame.SpriteFrame>(
        frameOf(EMERALD_1),
        frameOf(EMERALD_2),
        frameOf(EMERALD_3),
        frameOf(EMERALD_4),
        frameOf(EMERALD_5),
        frameOf(EMERALD_6),
    )
    /**
     * Plays EMERALD1's frames in reverse order.
     */
    val EMERALD2 = arrayOf<Frame.SpriteFrame>(
        frameOf(EMERALD_6),
        frameOf(EMERALD_5),
        frameOf(EMERALD_4),
        frameOf(EMERALD_3),
        frameOf(EMERALD_2),
        frameOf(EMERALD_1),
    )
    val FIREFLY = arrayOf<Frame.SpriteFrame>(
        frameOf(FIREFLY_1),
        frameOf(FIREFLY_2),
        frameOf(FIREFLY_3),
        frameOf(FIREFLY_4),
    )
    val ARROW_EAST = arrayOf<Frame.SpriteFrame>(
        frameOf(ARROW_RIGHT_1, 200),
        frameOf(ARROW_RIGHT_2, 200),
    )
    val ARROW_WEST = arrayOf<Frame.SpriteFrame>(
        frameOf(ARROW_LEFT_1, 200),
        frameOf(ARROW_LEFT_2, 200),
    )
    val ARROW_NORTH = arrayOf<Frame.SpriteFrame>(
        frameOf(ARROW_NORTH_1, 200),
        frameOf(ARROW_NORTH_2, 200),
    )
    val ARROW_SOUTH = arrayOf<Frame.SpriteFrame>(
        frameOf(ARROW_SOUTH_1, 200),
        frameOf(ARROW_SOUTH_2, 200),
    )
    val SLIME = arrayOf<Frame.SpriteFrame>(
        frameOf(SLIME_1),
        frameOf(SLIME_2),
        frameOf(SLIME_3),
        frameOf(SLIME_4),
    )
    val SLIME_DROP = arrayOf<Frame.SpriteFrame>(
        frameOf(SLIME_DROP_1),
        frameOf(SLIME_DROP_2),
        frameOf(SLIME_DROP_3),
        frameOf(SLIME_DROP_4),
    )

    /**
     * Subtype descriptor for Composite; createEmpty is the only shown code calling the private
     * constructor.
     */
    companion object : SystemComponentSubType<Composite, GameTileSet>(Composite, GameTileSet::class.java) {
        override fun createEmpty() = GameTileSet()
    }
}
