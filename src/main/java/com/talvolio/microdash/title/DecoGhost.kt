/*
 * Spawns a decorative ghost on the title view at a random DecoCircle position, facing a random
 * direction, and removes it when its animations finish. activate builds one entity with a
 * transform, a sprite and five animations, of which only the appear explosion starts active; its
 * callback starts the walk cycle, the vertical bob and the horizontal drift. When the drift ends,
 * its callback stops the walk and bob and starts the vanish explosion, whose callback calls
 * deactivate. deactivate deletes the entity and every animation by stored id and sets each id back
 * to NO_COMP_ID.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.physics.animation.easing.EasedProperty
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty
import com.talvolio.microdash.Activation
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.util.geom.Easing
import kotlin.random.Random

class DecoGhost : Activation {

    /**
     * Id of the built entity, NO_COMP_ID while the ghost is not active.
     */
    private var entityId: CompId = NO_COMP_ID

    /**
     * Animation ids are fields rather than locals because the callbacks start and stop each other
     * by id; the callbacks read them only when they fire, after all five assignments in activate
     * have run.
     */
    internal var animAppearId: CompId = NO_COMP_ID
    internal var animVerticalId: CompId = NO_COMP_ID
    internal var animHorizontalId: CompId = NO_COMP_ID
    internal var animId: CompId = NO_COMP_ID
    internal var animVanishId: CompId = NO_COMP_ID

    override fun activate() {
        val gameTileSet = Init.randomGameTileSet
        // One coin flip sets the start sprite, the walk timeline and the sign of the drift, so all
        // three always agree.
        val leftToRight = Random.nextBoolean()
        val pos = DecoCircle.randomPosCenter

        entityId = Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                ff_Position(pos)
                ff_Scale(4f, 4f)
            }
            ff_With(ESprite) {
                ff_Sprite(if (leftToRight) gameTileSet.GHOST_RIGHT_1 else gameTileSet.GHOST_LEFT_1)
                ff_Blend = BlendMode.NORMAL_ALPHA
            }
            ff_With(EAnimation) {
                // appearing explosion, then the ghost animations start
                animAppearId = ff_WithActiveAnimation(IntTimelineProperty) {
                    ff_Timeline = gameTileSet.EXPLOSION_1
                    ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                    ff_Callback = {
                        FFContext.activate(animId)
                        FFContext.activate(animVerticalId)
                        FFContext.activate(animHorizontalId)
                    }
                }
                animId = ff_WithAnimation(IntTimelineProperty) {
                    ff_Timeline = if (leftToRight) gameTileSet.GHOST_RIGHT else gameTileSet.GHOST_LEFT
                    ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                    ff_Looping = true
                }
                animVerticalId = ff_WithAnimation(EasedProperty) {
                    ff_Easing = Easing.Type.SIN_IN
                    ff_PropertyRef = ETransform.Property.POSITION_Y
                    // With InverseOnLoop the ghost bobs between pos.y and pos.y + 20, taking 1000
                    // ms for each pass.
                    ff_StartValue = pos.y
                    ff_EndValue = pos.y + 20f
                    ff_Duration = 1000
                    ff_Looping = true
                    ff_InverseOnLoop = true
                }
                // after crossing the screen the ghost stops and explodes
                animHorizontalId = ff_WithAnimation(EasedProperty) {
                    ff_Easing = Easing.Type.LINEAR
                    ff_PropertyRef = ETransform.Property.POSITION_X
                    ff_StartValue = pos.x
                    // Example: from pos.x 100 moving left, the ghost ends at -800 after 5000 ms.
                    ff_EndValue = if (leftToRight) pos.x + 900f else pos.x - 900f
                    ff_Duration = 5000
                    // ResetOnFinish is off so the drift does not reset its start value when it
                    // finishes.
                    ff_ResetOnFinish = false
                    ff_Callback = {
                        FFContext.deactivate(animId)
                        FFContext.deactivate(animVerticalId)
                        FFContext.activate(animVanishId)
                    }
                }
                animVanishId = ff_WithAnimation(IntTimelineProperty) {
                    ff_Timeline = gameTileSet.EXPLOSION_1
                    ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                    // Ends the lifecycle: once the vanish explosion finishes, deactivate deletes
                    // everything this instance built.
                    ff_Callback = this@DecoGhost::deactivate
                }
            }
        }
    }

    override fun deactivate() {

        FFContext.deleteQuietly(entityId)
        FFContext.deleteQuietly(animAppearId)
        FFContext.deleteQuietly(animVerticalId)
        FFContext.deleteQuietly(animHorizontalId)
        FFContext.deleteQuietly(animId)
        FFContext.deleteQuietly(animVanishId)

        // Clearing the ids leaves the instance holding no references to the deleted components.
        entityId = NO_COMP_ID
        animAppearId = NO_COMP_ID
        animVerticalId = NO_COMP_ID
        animHorizontalId = NO_COMP_ID
        animId = NO_COMP_ID
        animVanishId = NO_COMP_ID
    }

    /**
     * The companion serves as this type's DecoBuilder, returning a new DecoGhost on each build
     * call.
     */
    companion object : DecoBuilder {
        override fun build(): Activation = DecoGhost()
    }
}
