/*
 * Names the components the game uses and pairs each name with the ComponentType its value belongs
 * to. Entries cover shared assets (texture atlas, fonts, tilesets), the title view and the parts
 * of the play screen: views, camera control, tile grid, player entity and its controller.
 */
package com.talvolio.microdash

import com.talvolio.firefly.component.CompNameId
import com.talvolio.firefly.component.ComponentType
import com.talvolio.firefly.control.Controller
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.TextureAsset
import com.talvolio.firefly.graphics.text.FontAsset
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.graphics.view.View
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.graphics.sprites.GlobalTileSet
import com.talvolio.microdash.world.Camera

/**
 * Each constant passes its type through the constructor to fill the componentType property
 * required by CompNameId.
 */
enum class Components(
    override val componentType: ComponentType<*>
) : CompNameId {

    TEXTURE_ATLAS(TextureAsset),
    /**
     * Both fonts share FontAsset and differ only by constant name.
     */
    FONT_1(FontAsset),
    FONT_2(FontAsset),
    GLOBAL_TILESET(GlobalTileSet),
    GENERAL_TILESET(GeneralTileSet),
    /**
     * These six share GameTileSet; Batch looks them up by name, so renaming one also changes
     * Batch.gameTileSet.
     */
    GAME_TILESET_RED(GameTileSet),
    GAME_TILESET_PURPLE(GameTileSet),
    GAME_TILESET_ORANGE(GameTileSet),
    GAME_TILESET_YELLOW(GameTileSet),
    GAME_TILESET_GREEN(GameTileSet),
    GAME_TILESET_BLU(GameTileSet),

    TITLE_VIEW(View),

    /**
     * The play screen splits into status, camera and menu views.
     */
    PLAY_VIEW_STATUS(View),
    PLAY_VIEW_CAMERA(View),
    PLAY_VIEW_MENU(View),
    PLAY_INFO(View),
    PLAY_VIEW_CAMERA_CONTROL(Camera),
    PLAY_TILE_GRID(TileGrid),
    PLAY_NANO_ENTITY(Entity),
    PLAY_NANO_CONTROL(Controller),

    ;

}
