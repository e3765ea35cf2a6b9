package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.Components
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType

// Builds the animated west arrow entity and stores its animation id
internal class SpecialItemSystemLoad10 (
        private val playTileSet: GameTileSet
) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_CAMERA)
            ff_Position(0, 0)
        }
        // First frame, shown until the timeline sets the sprite.
        entity.ff_With(ETile) { ff_Sprite(playTileSet.ARROW_LEFT_1) }
        entity.ff_With(EUnit) {
            type = MDUnitType.ARROW_WEST
            dispose = SpecialItemSystem::deleteUnit
        }
        entity.ff_With(EAnimation) {
            // Keeps the returned id in SpecialItemSystem so other code can reach this animation.
            SpecialItemSystem.arrowWestAnimId = ff_WithActiveAnimation(IntTimelineProperties) {
                ff_Name = "ARROW_WEST"
                ff_Timeline = playTileSet.ARROW_WEST
                // The timeline swaps the tile's sprite, and looping keeps the arrow cycling
                // without end.
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
        }
    }
}
