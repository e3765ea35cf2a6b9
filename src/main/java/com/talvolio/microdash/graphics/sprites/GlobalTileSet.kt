/*
 * Defines a shared tile-set composite whose sprite regions are all fixed when the instance is
 * built, each one created through of or ofPixel and collected in sprites. The texture reference
 * arrives through the ff_Texture resolver into textureAssetRef. load then combines that reference
 * and the collected sprites into a SpriteSetAsset. activate, deactivate and unload pass the
 * resulting asset id to FFContext, so load must run before the other three.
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
import com.talvolio.firefly.system.component.SystemComponentSubType
import com.talvolio.microdash.Init
import com.talvolio.util.collection.DynArray

/**
 * The constructor is private, so instances come only from the companion's createEmpty.
 */
class GlobalTileSet private constructor(): Composite() {

    /**
     * Holds -1 until the ff_Texture resolver writes the resolved index, and load reads it at that
     * moment.
     */
    @JvmField var textureAssetRef: Int = -1

    /**
     * This must be declared before any sprite property, because Kotlin runs property initializers
     * in order and every of or ofPixel call below uses this array.
     */
    private val sprites: DynArray<ProtoSprite> = DynArray(50, 20, ProtoSpriteArrayFactory)

    /**
     * Stays NO_COMP_ID until load runs, so activate, deactivate or unload called before load act
     * on NO_COMP_ID.
     */
    private var tileSetAssetId: CompId = NO_COMP_ID

    val ff_Texture: ComponentRefResolver<Asset> = ComponentRefResolver(TextureAsset) {
        textureAssetRef = it
    }

    /**
     * Tile units, so MICRO spans x from 0 to 17*TILE_WIDTH and y from 26*TILE_HEIGHT to
     * 29*TILE_HEIGHT.
     */
    val MICRO = of(0, 26, 17, 3)
    val DASH = of(0, 29, 14, 3)

    val GAME_SLOT = of(17, 26, 8, 3)
    val GAME_SLOT_MENU = of(17, 29, 3, 1)

    val GAME_PLAYER_NAME = of(25, 26, 7, 1)
    val GAME_PLAYER_CHARS = of(25, 27, 7, 6)


    /**
     * Pixel units: a 3x3 region starting at pixel (8,0), just right of the 8x3 grid of
     * single-pixel colour swatches below.
     */
    val BORDER_BLU = ofPixel(8, 0, 3, 3)

    val COLOR_1 = ofPixel(0, 0, 1, 1)
    val COLOR_2 = ofPixel(1, 0, 1, 1)
    val COLOR_3 = ofPixel(2, 0, 1, 1)
    val COLOR_4 = ofPixel(3, 0, 1, 1)
    val COLOR_5 = ofPixel(4, 0, 1, 1)
    val COLOR_6 = ofPixel(5, 0, 1, 1)
    val COLOR_7 = ofPixel(6, 0, 1, 1)
    val COLOR_8 = ofPixel(7, 0, 1, 1)

    val COLOR_9 = ofPixel(0, 1, 1, 1)
    val COLOR_10 = ofPixel(1, 1, 1, 1)
    val COLOR_11 = ofPixel(2, 1, 1, 1)
    val COLOR_12 = ofPixel(3, 1, 1, 1)
    val COLOR_13 = ofPixel(4, 1, 1, 1)
    val COLOR_14 = ofPixel(5, 1, 1, 1)
    val COLOR_15 = ofPixel(6, 1, 1, 1)
    val COLOR_16 = ofPixel(7, 1, 1, 1)

    val COLOR_17 = ofPixel(0, 2, 1, 1)
    val COLOR_18 = ofPixel(1, 2, 1, 1)
    val COLOR_19 = ofPixel(2, 2, 1, 1)
    val COLOR_20 = ofPixel(3, 2, 1, 1)
    val COLOR_21 = ofPixel(4, 2, 1, 1)
    val COLOR_22 = ofPixel(5, 2, 1, 1)
    val COLOR_23 = ofPixel(6, 2, 1, 1)
    val COLOR_24 = ofPixel(7, 2, 1, 1)

    val COLOR_25 = ofPixel(0, 3, 1, 1)
    val COLOR_26 = ofPixel(1, 3, 1, 1)
    val COLOR_27 = ofPixel(2, 3, 1, 1)
    val COLOR_28 = ofPixel(3, 3, 1, 1)
    val COLOR_29 = ofPixel(4, 3, 1, 1)
    val COLOR_30 = ofPixel(5, 3, 1, 1)
    val COLOR_31 = ofPixel(6, 3, 1, 1)

    val TRANSPARENT = ofPixel(7, 3, 1, 1)

    val BLU = ofPixel(8, 0, 3, 3)
    val GRAY_L = ofPixel(12, 0, 3, 3)
    val GRAY_D = ofPixel(8, 4, 3, 3)
    val RED = ofPixel(12, 4, 3, 3)


    /**
     * The width and height default to 1, so each arrow covers exactly one TILE_WIDTH by
     * TILE_HEIGHT cell.
     */
    val ARROW_RIGHT = of(2, 19)
    val ARROW_LEFT = of(3, 19)
    val ARROW_DOWN = of(4, 19)
    val ARROW_UP = of(5, 19)

    /**
     * Builds the sprite set from all sprites registered during construction, so no region defined
     * after this call is included.
     */
    override fun load() {
        tileSetAssetId = SpriteSetAsset.build {
            ff_Texture(textureAssetRef)
            ff_SpriteData.addAll(sprites) }
    }

    override fun activate() { FFContext.activate(tileSetAssetId) }
    override fun deactivate() { FFContext.deactivate(tileSetAssetId) }
    override fun unload() {
        FFContext.delete(tileSetAssetId)
    }

    // position and size given in 8x8 tile units
    private fun of(
        x: Int,
        y: Int,
        width: Int = 1,
        height: Int = 1,
        name: String = "[[NO_NAME]]",
        fh: Boolean = false,
        fv: Boolean = false
    ): ProtoSprite {
        // Scales every coordinate by the tile size; for example, of(2, 19) gives bounds
        // (2*TILE_WIDTH, 19*TILE_HEIGHT, TILE_WIDTH, TILE_HEIGHT).
        val proto = ProtoSprite.of {
            ff_Name = name
            ff_textureBounds(x * Init.TILE_WIDTH, y * Init.TILE_HEIGHT, width * Init.TILE_WIDTH, height * Init.TILE_HEIGHT)
            ff_HFlip = fh
            ff_VFlip = fv
        }
        sprites.plus(proto)
        return proto
    }

    // position and size given in pixels
    private fun ofPixel(
        x: Int,
        y: Int,
        width: Int = 1,
        height: Int = 1,
        name: String = "[[NO_NAME]]",
        fh: Boolean = false,
        fv: Boolean = false
    ): ProtoSprite {
        val proto = ProtoSprite.of {
            ff_Name = name
            // Passes the bounds through unscaled, unlike of.
            ff_textureBounds(x, y, width, height)
            ff_HFlip = fh
            ff_VFlip = fv
        }
        sprites.plus(proto)
        return proto
    }

    companion object : SystemComponentSubType<Composite, GlobalTileSet>(Composite, GlobalTileSet::class.java) {
        /**
         * Returns a fully populated instance, because all sprite properties are initialized during
         * construction.
         */
        override fun createEmpty(): GlobalTileSet  = GlobalTileSet()
    }



}
