/*
 * Defines the sprites of one tile-sheet texture and the frame sequences that animate them, and
 * turns them into a sprite-set asset as the composite moves through its lifecycle. Each sprite
 * property is built at construction by of(), which converts tile coordinates into texture bounds
 * and hands the sprite to sprites; the animation arrays wrap those sprites with frameOf(). load()
 * builds a SpriteSetAsset from textureAssetRef and sprites and keeps its id, which activate,
 * deactivate and unload then pass to FFContext, so load has to run first. Instances come only from
 * the companion's createEmpty, because the constructor is private.
 */
package com.talvolio.microdash.graphics.sprites

import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.asset.Asset
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.component.ComponentRefResolver
import com.talvolio.firefly.composite.Composite
import com.talvolio.firefly.graphics.sprite.ProtoSprite
import com.talvolio.firefly.graphics.sprite.SpriteSetAsset
import com.talvolio.firefly.graphics.TextureAsset
import com.talvolio.firefly.physics.animation.timeline.Frame
import com.talvolio.firefly.system.component.SystemComponentSubType
import com.talvolio.microdash.Init
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.util.collection.DynArray

class GeneralTileSet private constructor() : Composite() {

    /**
     * Stays -1 until the ff_Texture resolver writes a resolved reference; load passes whatever
     * value it holds at that moment to the asset builder.
     */
    @JvmField
    var textureAssetRef: Int = -1

    /**
     * Holds NO_COMP_ID until load runs; activate, deactivate and unload all act on this id, so
     * calling them before load passes NO_COMP_ID to FFContext.
     */
    private var tileSetAssetId: CompId = NO_COMP_ID

    /**
     * Must stay declared above the sprite properties: Kotlin runs property initializers in
     * declaration order, and every of() call below reads sprites, which would still be null if it
     * were declared later.
     */
    private val sprites: DynArray<ProtoSprite> = DynArray(50, 20, ProtoSpriteArrayFactory)

    /**
     * The lambda stores the resolved texture reference in textureAssetRef for load to read.
     */
    val ff_Texture = ComponentRefResolver<Asset>(TextureAsset) { textureAssetRef = it }

    /**
     * Coordinates are column then row in tiles; only the first sprite of a group gets an
     * MDUnitType code as its name, the rest share the default name from of(), so getSprite finds a
     * group by its unit code.
     */
    val EMPTY                       = of(2, 0)

    val FIRE_BALL_1                 = of(0, 1)
    val FIRE_BALL_2                 = of(1, 1)
    val FIRE_BALL_3                 = of(2, 1)
    val LAVA_1                      = of(3, 1, name = MDUnitType.LAVA.code)
    val LAVA_2                      = of(4, 1)
    val LAVA_3                      = of(5, 1)
    val LAVA_DROP_1                 = of(0, 10)
    val LAVA_DROP_2                 = of(1, 10)
    val LAVA_DROP_3                 = of(2, 10)
    val LAVA_DROP_4                 = of(3, 10)

    val EXP_TO_NANO_1               = of(0, 2)
    val EXP_TO_NANO_2               = of(1, 2)
    val EXP_TO_NANO_3               = of(2, 2)
    val EXP_TO_NANO_4               = of(3, 2)
    val EXP_TO_NANO_5               = of(4, 2)
    val EXP_TO_NANO_6               = of(5, 2)
    val EXP_TO_NANO_7               = of(6, 2)
    val EXP_TO_NANO_8               = of(7, 2)

    val KEY_BLU                     = of(0, 3, name = MDUnitType.KEY_BLU.code)
    val KEY_RED                     = of(1, 3, name = MDUnitType.KEY_RED.code)
    val KEY_GREEN                   = of(2, 3, name = MDUnitType.KEY_GREEN.code)
    val KEY_WHITE                   = of(3, 3, name = MDUnitType.KEY_WHITE.code)

    val DOOR_BLU                    = of(4, 3, name = MDUnitType.DOOR_BLU.code)
    val DOOR_RED                    = of(5, 3, name = MDUnitType.DOOR_RED.code)
    val DOOR_GREEN                  = of(6, 3, name = MDUnitType.DOOR_GREEN.code)
    val DOOR_WHITE                  = of(7, 3, name = MDUnitType.DOOR_WHITE.code)

    val LOCK                        = of(0, 4)
    val PROJECTILE_1                = of(1, 4)
    val PROJECTILE_2                = of(2, 4)
    val PROJECTILE_3                = of(3, 4)
    val GUN                         = of(4, 4)
    val BATCH_PLACE_HOLDER          = of(5, 4)

    val AMOEBA_1                    = of(0, 5, name = MDUnitType.AMOEBA.code)
    val AMOEBA_2                    = of(1, 5)
    val AMOEBA_3                    = of(2, 5)
    val AMOEBA_4                    = of(3, 5)
    val AMOEBA_5                    = of(4, 5)
    val AMOEBA_6                    = of(5, 5)
    val AMOEBA_7                    = of(6, 5)
    val AMOEBA_8                    = of(7, 5)

    val OPAL_BLU_1                  = of(0, 6, name = MDUnitType.OPAL_BLU.code)
    val OPAL_BLU_2                  = of(1, 6)
    val OPAL_BLU_3                  = of(2, 6)
    val OPAL_BLU_4                  = of(3, 6)

    val OPAL_RED_1                  = of(4, 6, name = MDUnitType.OPAL_RED.code)
    val OPAL_RED_2                  = of(5, 6)
    val OPAL_RED_3                  = of(6, 6)
    val OPAL_RED_4                  = of(7, 6)

    val OPAL_GREEN_1                = of(0, 7, name = MDUnitType.OPAL_GREEN.code)
    val OPAL_GREEN_2                = of(1, 7)
    val OPAL_GREEN_3                = of(2, 7)
    val OPAL_GREEN_4                = of(3, 7)

    val OPAL_BLACK_1                = of(4, 7, name = MDUnitType.OPAL_BLACK.code)
    val OPAL_BLACK_2                = of(5, 7)
    val OPAL_BLACK_3                = of(6, 7)
    val OPAL_BLACK_4                = of(7, 7)

    val PORTAL_WHITE                = of(0, 8)
    val PORTAL_LIGHT_GRAY           = of(1, 8)
    val PORTAL_RED                  = of(2, 8, name = MDUnitType.PORTAL_RED.code)
    val PORTAL_BLU                  = of(3, 8, name = MDUnitType.PORTAL_BLU.code)
    val PORTAL_GREEN                = of(4, 8, name = MDUnitType.PORTAL_GREEN.code)
    /**
     * The PORTAL_BLACK unit code sits on the dark gray tile, which PORTAL_BLACK_ANIM also uses;
     * PORTAL_BLACK itself carries no code.
     */
    val PORTAL_DARK_GRAY            = of(5, 8, name = MDUnitType.PORTAL_BLACK.code)
    val PORTAL_BLACK                = of(6, 8)

    /**
     * BOMB_1 carries the bomb unit code, but neither BOMB nor BOMB_FAST includes it as a frame.
     */
    val BOMB_1                      = of(0, 11, name = MDUnitType.BOMB.code)
    val BOMB_2                      = of(1, 11)
    val BOMB_3                      = of(2, 11)
    val BOMB_4                      = of(3, 11)
    val BOMB_5                      = of(4, 11)
    val BOMB_6                      = of(5, 11)
    val BOMB_7                      = of(6, 11)
    val BOMB_8                      = of(7, 11)

    /**
     * Spans 2 by 2 tiles; if TILE_WIDTH and TILE_HEIGHT are 8, as the note on of() says, its
     * bounds are x 120, y 240, width 16, height 16. Successive diamond frames step two columns.
     */
    val BIG_DIAMOND_1               = of(15, 30, 2, 2, MDUnitType.SPECIAL_ITEM_BIG_DIAMOND.code)
    val BIG_DIAMOND_2               = of(17, 30, 2, 2)
    val BIG_DIAMOND_3               = of(19, 30, 2, 2)

    /**
     * Plays 1, 2, 3, 2 so the loop turns back without a jump; the first frame is held 500, the
     * others the default 100 from frameOf.
     */
    val BIG_DIAMOND_ANIM            = arrayOf(frameOf(BIG_DIAMOND_1, 500), frameOf(BIG_DIAMOND_2), frameOf(BIG_DIAMOND_3), frameOf(BIG_DIAMOND_2))
    val PORTAL_BLU_ANIM             = arrayOf(frameOf(PORTAL_BLU), frameOf(PORTAL_LIGHT_GRAY), frameOf(PORTAL_BLU), frameOf(PORTAL_WHITE))
    val PORTAL_GREEN_ANIM           = arrayOf(frameOf(PORTAL_GREEN), frameOf(PORTAL_LIGHT_GRAY), frameOf(PORTAL_GREEN), frameOf(PORTAL_WHITE))
    val PORTAL_RED_ANIM             = arrayOf(frameOf(PORTAL_RED), frameOf(PORTAL_LIGHT_GRAY), frameOf(PORTAL_RED), frameOf(PORTAL_WHITE))
    val PORTAL_BLACK_ANIM           = arrayOf(frameOf(PORTAL_DARK_GRAY), frameOf(PORTAL_LIGHT_GRAY), frameOf(PORTAL_DARK_GRAY), frameOf(PORTAL_WHITE))
    /**
     * BOMB uses tiles 2 to 5 at 300 each and BOMB_FAST tiles 5 to 8 at 150 each, so a full fast
     * cycle lasts 600 against 1200.
     */
    val BOMB                        = arrayOf(
        frameOf(BOMB_2, 300),
        frameOf(BOMB_3, 300),
        frameOf(BOMB_4, 300),
        frameOf(BOMB_5, 300)
    )
    val BOMB_FAST                   = arrayOf(
        frameOf(BOMB_5, 150),
        frameOf(BOMB_6, 150),
        frameOf(BOMB_7, 150),
        frameOf(BOMB_8, 150)
    )
    val FIRE_BALL                   = arrayOf(
        frameOf(FIRE_BALL_1),
        frameOf(FIRE_BALL_2),
        frameOf(FIRE_BALL_3)
    )
    val LAVA                        = arrayOf(
        frameOf(LAVA_1),
        frameOf(LAVA_2),
        frameOf(LAVA_3),
        frameOf(LAVA_2)
    )
    val LAVA_DROP                   = arrayOf(
        frameOf(LAVA_DROP_1),
        frameOf(LAVA_DROP_2),
        frameOf(LAVA_DROP_3),
        frameOf(LAVA_DROP_4)
    )
    val EXP_TO_NANO                 = arrayOf(
        frameOf(EXP_TO_NANO_1),
        frameOf(EXP_TO_NANO_2),
        frameOf(EXP_TO_NANO_3),
        frameOf(EXP_TO_NANO_4),
        frameOf(EXP_TO_NANO_5),
        frameOf(EXP_TO_NANO_8),
        frameOf(EXP_TO_NANO_7),
        frameOf(EXP_TO_NANO_8)
    )
    val NANO_BALK_DIE               = arrayOf(
        frameOf(EXP_TO_NANO_6, 400),
        frameOf(EXP_TO_NANO_5),
        frameOf(EXP_TO_NANO_4)
    )
    val NANO_DIE                    = arrayOf(
        frameOf(EXP_TO_NANO_1),
        frameOf(EXP_TO_NANO_2),
        frameOf(EXP_TO_NANO_3),
        frameOf(EXP_TO_NANO_4),
        frameOf(EXP_TO_NANO_5),
        frameOf(EXP_TO_NANO_8),
        frameOf(EXP_TO_NANO_7),
        frameOf(EXP_TO_NANO_8)
    )
    val PROJECTILE                  = arrayOf(
        frameOf(PROJECTILE_1),
        frameOf(PROJECTILE_2),
        frameOf(PROJECTILE_3)
    )
    val AMOEBA                      = arrayOf(
        frameOf(AMOEBA_1),
        frameOf(AMOEBA_2),
        frameOf(AMOEBA_3),
        frameOf(AMOEBA_4),
        frameOf(AMOEBA_5),
        frameOf(AMOEBA_6),
        frameOf(AMOEBA_7),
        frameOf(AMOEBA_8)
    )
    /**
     * Each opal cycle holds its first frame long, then flashes: OPAL_BLU sums to 800 + 100 + 100 +
     * 200 + 100 = 1300, and the other colors differ only in that first hold (1000, 500, 1500).
     */
    val OPAL_BLU                    = arrayOf(
        frameOf(OPAL_BLU_1, 800),
        frameOf(OPAL_BLU_2),
        frameOf(OPAL_BLU_3),
        frameOf(OPAL_BLU_4, 200),
        frameOf(OPAL_BLU_2))
    val OPAL_RED                    = arrayOf(
        frameOf(OPAL_RED_1, 1000),
        frameOf(OPAL_RED_2),
        frameOf(OPAL_RED_3),
        frameOf(OPAL_RED_4, 200),
        frameOf(OPAL_RED_2)
    )
    val OPAL_GREEN                  = arrayOf(
        frameOf(OPAL_GREEN_1, 500),
        frameOf(OPAL_GREEN_2),
        frameOf(OPAL_GREEN_3),
        frameOf(OPAL_GREEN_4, 200),
        frameOf(OPAL_GREEN_2)
    )
    val OPAL_BLACK                  = arrayOf(
        frameOf(OPAL_BLACK_1, 1500),
        frameOf(OPAL_BLACK_2),
        frameOf(OPAL_BLACK_3),
        frameOf(OPAL_BLACK_4, 200),
        frameOf(OPAL_BLACK_2)
    )

    /**
     * Runs the builder with the texture reference and the sprites held in sprites; the id it
     * returns is the only handle the later lifecycle calls use.
     */
    override fun load() {
        tileSetAssetId = SpriteSetAsset.build {
            ff_Texture(textureAssetRef)
            ff_SpriteData.addAll(sprites)
        }
    }

    override fun activate() {
        FFContext.activate(tileSetAssetId)
    }

    override fun deactivate() {
        FFContext.deactivate(tileSetAssetId)
    }

    override fun unload() {
        // tileSetAssetId keeps its value after deletion; a new load replaces it.
        FFContext.delete(tileSetAssetId)
    }

    /**
     * Linear search returning the first sprite whose name equals code, or null; because unnamed
     * sprites share one default name, querying that name yields only the first of them in sprites.
     */
    fun getSprite(code: String) =
            sprites.firstOrNull { it.ff_Name == code }

    // x, y, width and height are given in tiles of 8 pixels
    private fun of (
        x: Int,
        y: Int,
        width: Int = 1,
        height: Int = 1,
        name: String = "[[NO_NAME]]",
        fh: Boolean = false,
        fv: Boolean = false) : ProtoSprite {
        // Pixel bounds come from multiplying tile units by Init.TILE_WIDTH and Init.TILE_HEIGHT;
        // fh and fv set the flip flags, and no property here passes them, so every sprite is built
        // unflipped.
        val proto = ProtoSprite.of {
            ff_Name = name
            ff_textureBounds(x * Init.TILE_WIDTH, y * Init.TILE_HEIGHT, width * Init.TILE_WIDTH, height * Init.TILE_HEIGHT)
            ff_HFlip = fh
            ff_VFlip = fv
        }
        // The result of + is not kept; load and getSprite later read sprites, whose order
        // follows declaration order.
        sprites + proto
        // The same instance is returned, so the property and the animation frames that wrap it
        // share one ProtoSprite object.
        return proto
    }

    /**
     * interval defaults to 100 when omitted; the sprite and interval go into FrameOfInit, and
     * Frame.SpriteFrame.of builds the frame from it.
     */
    internal fun frameOf(sprite: ProtoSprite, interval: Long = 100): Frame.SpriteFrame =
        Frame.SpriteFrame.of(FrameOfInit(interval, sprite))

    companion object : SystemComponentSubType<Composite, GeneralTileSet>(Composite, GeneralTileSet::class.java) {
        // This is the only construction path, since the constructor is private; the companion
        // registers GeneralTileSet as a subtype of Composite.
        override fun createEmpty(): GeneralTileSet= GeneralTileSet()
    }
}
