/*
 * Places sand on the play tile grid by sharing two template entities, one per sand sprite, instead
 * of building an entity for each cell. load builds both templates, createUnit writes a template's
 * instance id into a grid cell, deleteUnit fills the cell with space, and clearSystem deletes the
 * templates, so load must run before createUnit.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.microdash.Components
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem

object SandSystem : MDUnitSystem {
    
    override val supportingTypes = arrayOf(MDUnitType.SAND1, MDUnitType.SAND2)
    
    /**
     * Component id of the shared SAND1 template; it is NO_COMP_ID before load and after
     * clearSystem.
     */
    private var sand1Id = NO_COMP_ID
    private var sand2Id = NO_COMP_ID
    
    override fun load(playState: PlayState) {
        val playTileSet: GameTileSet = PlaySystem.gameTileSet
        
        sand1Id = Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.PLAY_VIEW_CAMERA)
                ff_Position(0, 0)
            }
            ff_With(ETile) { ff_Sprite(playTileSet.SAND_1) }
            ff_With(EUnit) {
                type = MDUnitType.SAND1
                // Registers deleteUnit as the dispose callback for units of this template.
                dispose = this@SandSystem::deleteUnit
            }
        }
        sand2Id = Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.PLAY_VIEW_CAMERA)
                ff_Position(0, 0)
            }
            ff_With(ETile) { ff_Sprite(playTileSet.SAND_2) }
            ff_With(EUnit) {
                type = MDUnitType.SAND2
                dispose = this@SandSystem::deleteUnit
            }
        }
    }
    override fun stop() { }
    override fun run() {}
    
    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        val tileGrid: TileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)
        // Any type other than SAND2 uses the SAND1 template; for example, createUnit(3, 4, SAND2)
        // stores the sand2 template's instance id at cell (3, 4).
        val entityId = if (unitType == MDUnitType.SAND2) sand2Id.instanceId else sand1Id.instanceId
        tileGrid.set(x, y, entityId)
    }
    
    // removed sand leaves empty space behind
    override fun deleteUnit(x: Int, y: Int) { 
        SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
    }
    
    override fun clearSystem() {
        FFContext.deleteQuietly(sand1Id)
        FFContext.deleteQuietly(sand2Id)
        
        // Resetting both ids marks the templates as gone until load builds new ones.
        sand1Id = NO_COMP_ID
        sand2Id = NO_COMP_ID
    }
}
