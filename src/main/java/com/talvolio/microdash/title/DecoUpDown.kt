/*
 * Shows one title-screen decoration: a randomly chosen butterfly or ghost that pops in with an
 * explosion and then bobs up and down. activate builds a single entity with a transform, a sprite
 * and three animations, and keeps their ids in fields. deactivate deletes all of them and resets
 * the fields. Only the explosion animation starts active, and its callback starts the other two.
 * The companion lets callers create new instances as a DecoBuilder.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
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

class DecoUpDown: Activation {

    /**
     * Ids of the entity and its animations, holding NO_COMP_ID while the decoration is inactive.
     */
    private var entityId: CompId = NO_COMP_ID
    private var animAppearId: CompId = NO_COMP_ID
    private var animVerticalId: CompId = NO_COMP_ID
    private var animId: CompId = NO_COMP_ID


    override fun activate() {
        val gameTileSet = Init.randomGameTileSet
        // Butterflies fill four of the six slots, so they are picked twice as often as ghosts. The
        // chosen array serves as the looping timeline and also supplies the first sprite.
        val typeAnim = arrayOf(
            gameTileSet.BUTTERFLY_RIGHT,
            gameTileSet.BUTTERFLY_LEFT,
            gameTileSet.BUTTERFLY_RIGHT,
            gameTileSet.GHOST_LEFT,
            gameTileSet.GHOST_RIGHT,
            gameTileSet.BUTTERFLY_LEFT
        )[Random.nextInt(6)]
        val pos = DecoCircle.randomPosCenter
        entityId = Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                ff_Position(pos.x, pos.y)
                ff_Scale(4f, 4f)
            }
            ff_With(ESprite) {
                ff_Sprite(typeAnim[0].ff_Sprite)
                ff_Blend = BlendMode.NORMAL_ALPHA
            }
            ff_With(EAnimation) {
                // explosion plays first, then starts the looping sprite and vertical animations
                animAppearId = ff_WithActiveAnimation(IntTimelineProperty) {
                    ff_Timeline = gameTileSet.EXPLOSION_1
                    ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                    // The callback reads animId and animVerticalId only when it runs, so it sees
                    // the ids assigned below even though they are set after this block.
                    ff_Callback = {
                        FFContext.activate(animId)
                        FFContext.activate(animVerticalId)
                    }
                }
                animId = ff_WithAnimation(IntTimelineProperty) {
                    ff_Timeline = typeAnim
                    ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                    ff_Looping = true
                }
                // Eases y from pos.y to pos.y + 20 over 1000 ms and reverses on each loop. For
                // example, a start of 100 swings between 100 and 120 every second.
                animVerticalId = ff_WithAnimation(EasedProperty) {
                    ff_Easing = Easing.Type.SIN_IN
                    ff_PropertyRef = ETransform.Property.POSITION_Y
                    ff_StartValue = pos.y
                    ff_EndValue = pos.y + 20f
                    ff_Duration = 1000L
                    ff_Looping = true
                    ff_InverseOnLoop = true
                }
            }
        }
    }
    override fun deactivate() {
        FFContext.deleteQuietly(entityId)
        FFContext.deleteQuietly(animAppearId)
        FFContext.deleteQuietly(animVerticalId)
        FFContext.deleteQuietly(animId)
        // Reset to NO_COMP_ID so the fields again mark the inactive state before the next
        // activate.
        entityId = NO_COMP_ID
        animAppearId = NO_COMP_ID
        animVerticalId = NO_COMP_ID
        animId = NO_COMP_ID
    }

    companion object : DecoBuilder {
        /**
         * Each call returns a new, inactive instance, and nothing is built until activate.
         */
        override fun build(): Activation = DecoUpDown()
    }

}
