/*
 * Builds and activates one pickup entity configured by PickupEntityConfig and returns the new
 * entity's index; generalTileSet supplies the sprite's tile.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.microdash.graphics.sprites.GeneralTileSet

internal class PickupBuildAction( val generalTileSet: GeneralTileSet ) : () -> Int {
    override fun invoke(): Int {
        return Entity.buildAndActivate( PickupEntityConfig( this ) ).index
    }
}
