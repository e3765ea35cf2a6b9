/*
 * Runs one butterfly decoration on the title screen. activate builds an entity whose appear
 * explosion plays first. The explosion's callback picks a random velocity, starts the matching
 * left- or right-facing loop and registers control on update events. control moves the sprite on
 * scheduled ticks and bounces it back inside the MainMenu bounds. After 200 ticks, stop removes
 * the listener and plays the vanish explosion, whose callback runs cleanup to delete the
 * components. deactivate removes the listener and runs cleanup at any point.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty
import com.talvolio.microdash.Activation
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.util.geom.Vector2f
import kotlin.random.Random

class DecoButterfly : Activation {

    private var entityId: CompId = NO_COMP_ID
    private var animAppearId: CompId = NO_COMP_ID
    private var animRightId: CompId = NO_COMP_ID
    private var animLeftId: CompId = NO_COMP_ID
    private var animVanishId: CompId = NO_COMP_ID
    private var startTime: Int = 0
    /**
     * The appear callback overwrites this before control first runs.
     */
    private var move = Vector2f(4f, 4f)

    override fun activate() {
        // Sprite and timeline names such as BUTTERFLY_RIGHT_1 and EXPLOSION_1 are read from
        // Init.randomGameTileSet.
        with(Init.randomGameTileSet) {
            entityId = Entity.buildAndActivate {
                ff_With(ETransform) {
                    ff_View(Components.TITLE_VIEW)
                    ff_Position(DecoCircle.randomPosCenter)
                    ff_Scale(4f, 4f)
                }
                ff_With(ESprite) {
                    ff_Sprite(BUTTERFLY_RIGHT_1)
                    ff_Blend = BlendMode.NORMAL_ALPHA
                }
                ff_With(EAnimation) {
                    animAppearId = ff_WithActiveAnimation(IntTimelineProperty) {
                        ff_Timeline = EXPLOSION_1
                        ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                        ff_Callback = {
                            move.dx = if(Random.nextBoolean()) 1f * Random.nextInt(MainMenu.DECO_MAX_STEP) else -1f * Random.nextInt(MainMenu.DECO_MAX_STEP)
                            move.dy = if(Random.nextBoolean()) 1f * Random.nextInt(MainMenu.DECO_MAX_STEP) else -1f * Random.nextInt(MainMenu.DECO_MAX_STEP)
                            FFContext.activate(if(move.dx < 0) animLeftId else animRightId)
                            FFContext.registerListener(FFApp.UpdateEvent, control)
                        }
                    }
                    animRightId = ff_WithAnimation(IntTimelineProperty) {
                        ff_Timeline = BUTTERFLY_RIGHT
                        ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                        ff_Looping = true
                    }
                    animLeftId = ff_WithAnimation(IntTimelineProperty) {
                        ff_Timeline = BUTTERFLY_LEFT
                        ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                        ff_Looping = true
                    }
                    animVanishId = ff_WithAnimation(IntTimelineProperty) {
                        ff_Timeline = EXPLOSION_1
                        ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                        ff_Callback = {
                            cleanup()
                        }
                    }
                }
            }
        }
    }

    /**
     * Held in a val so that registerListener and disposeListener receive the same function object.
     */
    private val control : () -> Unit = control@ {
        if (MainMenu.menuUpdateSchedule.needsUpdate()) {
            startTime++
            if (startTime > 200) {
                stop()
                return@control
            }

            with(FFContext.get(entityId, ETransform).ff_Position) {
                // An axis that is out of bounds gets a new step pointing back inward, and only
                // horizontal bounces swap the facing loop. A step of 0 leaves the position
                // outside, so it is rerolled on the next tick.
                if (x < MainMenu.DECO_X_LEFT) {
                    move.dx = 1f * Random.nextInt(MainMenu.DECO_MAX_STEP)
                    FFContext.deactivate(animLeftId)
                    FFContext.activate(animRightId)
                }
                if (x > MainMenu.DECO_X_RIGHT) {
                    move.dx = -1f * Random.nextInt(MainMenu.DECO_MAX_STEP)
                    FFContext.deactivate(animRightId )
                    FFContext.activate(animLeftId)
                }
                if (y < MainMenu.DECO_Y_TOP ) move.dy = 1f * Random.nextInt(MainMenu.DECO_MAX_STEP)
                if (y > MainMenu.DECO_Y_BOTTOM ) move.dy = -1f * Random.nextInt(MainMenu.DECO_MAX_STEP)
                plus(move)
            }

        }
    }

    private fun stop() {
        // The listener is removed first so the sprite stops moving while the vanish explosion
        // plays.
        FFContext.disposeListener(FFApp.UpdateEvent, control)
        FFContext.activate(animVanishId)
    }

    internal fun cleanup() {
        FFContext.deleteQuietly(entityId)
        FFContext.deleteQuietly(animAppearId)
        FFContext.deleteQuietly(animRightId)
        FFContext.deleteQuietly(animLeftId)
        FFContext.deleteQuietly(animVanishId)

        // The ids are reset so the object holds no stale references after the components are
        // deleted.
        entityId = NO_COMP_ID
        animAppearId = NO_COMP_ID
        animRightId = NO_COMP_ID
        animLeftId = NO_COMP_ID
        animVanishId = NO_COMP_ID
    }

    override fun deactivate() {
        // Ends the butterfly at once, without playing the vanish animation.
        FFContext.disposeListener(FFApp.UpdateEvent, control)
        cleanup()
    }

    companion object : DecoBuilder {
        /**
         * Each build returns a new instance, so every butterfly keeps its own ids, step and tick
         * count.
         */
        override fun build(): Activation = DecoButterfly()
    }
}
