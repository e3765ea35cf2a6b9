/*
 * Configures a given entity as the main-menu Nano. It names the entity, gives it an idle
 * controller, places it in the title view at 4x scale, shows the Nano sprite and starts it in the
 * IDLE unit state. It then registers blink, wiggle and waiting sprite animations, storing their
 * ids in NanoSystem's shared fields so other code can reach them.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.entity.EMeta
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty
import com.talvolio.microdash.Components
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.unit.EUnit

// Sets up the Nano entity shown on the main menu
internal class MainMenuNanoSetup(private val playTileSet: GameTileSet) : (Entity) -> Unit {

    override operator fun invoke(e: Entity) {
        // The callbacks below find the unit through FFContext.get by PLAY_NANO_ENTITY, so this
        // name must match that key.
        e.ff_With(EMeta) {
            ff_Name = Components.PLAY_NANO_ENTITY.name
            ff_WithActiveController {
                ff_ControlExpr = NanoSystem::nanoIdleControl
                ff_UpdateResolution = 10f
            }
        }
        e.ff_With(ETransform) {
            ff_View(Components.TITLE_VIEW)
            ff_Position(350, 260)
            ff_Scale(4f, 4f)
        }

        e.ff_With(ESprite) {
            ff_Sprite(playTileSet.NANO)
        }

        // The entity starts IDLE, the same state every animation callback restores.
        e.ff_With (EUnit) {
            state = EUnit.MDUnitState.IDLE
        }

        // each animation puts Nano back to IDLE when it finishes
        e.ff_With(EAnimation) {
            // The callback reads NanoSystem.blinkAnimationId when it runs, not when it is built,
            // so it deactivates whatever id the field holds at that moment.
            NanoSystem.blinkAnimationId = ff_WithAnimation(IntTimelineProperty) {
                 ff_Timeline = playTileSet.NANO_BLINK
                 // The Int timeline writes into the sprite reference, so playing it swaps the
                 // frames of the sprite set above.
                 ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                ff_Callback = {
                    FFContext.deactivate(NanoSystem.blinkAnimationId)
                     FFContext.get(Components.PLAY_NANO_ENTITY, EUnit).state = EUnit.MDUnitState.IDLE
                }
            }

            NanoSystem.wiggleAnimationId = ff_WithAnimation(IntTimelineProperty) {
                 ff_Timeline = playTileSet.NANO_WIGGLE
                 ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                ff_Callback = {
                    FFContext.deactivate(NanoSystem.wiggleAnimationId)
                    FFContext.get(Components.PLAY_NANO_ENTITY, EUnit).state = EUnit.MDUnitState.IDLE
                }
            }
            // Same pattern as blink and wiggle, with its own shared id field read back in the
            // callback.
            NanoSystem.waitingAnimationId = ff_WithAnimation(IntTimelineProperty) {
                 ff_Timeline = playTileSet.NANO_WAITING
                 ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                ff_Callback = {
                    FFContext.deactivate(NanoSystem.waitingAnimationId)
                    FFContext.get(Components.PLAY_NANO_ENTITY, EUnit).state = EUnit.MDUnitState.IDLE
                }
            }
        }
    }

}
