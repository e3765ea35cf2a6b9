/*
 * Shows a decorative creature on the title view at a random position: it plays an explosion once,
 * then walks in a loop through four directions. activate picks one of three creature kinds from a
 * random tile set and builds an entity with transform, sprite and animation components. It stores
 * the id of every component it creates. Animation callbacks chain the animations together by
 * activating and deactivating those stored ids. deactivate deletes all six ids and resets them, so
 * the same instance can be activated again.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty
import com.talvolio.microdash.Activation
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import kotlin.random.Random

class DecoCircle : Activation {

    /**
     * Holds NO_COMP_ID until activate builds the entity, and again after deactivate.
     */
    private var entityId: CompId = NO_COMP_ID

    /**
     * These ids are fields rather than locals because each callback names animations that are
     * created after it. The lambdas read the fields only when they run, and by then all five ids
     * are assigned.
     */
    var animAppearId: CompId = NO_COMP_ID
    var animUPId: CompId = NO_COMP_ID
    var animRIGHTId: CompId = NO_COMP_ID
    var animDOWNId: CompId = NO_COMP_ID
    var animLEFTId: CompId = NO_COMP_ID
    override fun activate() {

        val gameTileSet = Init.randomGameTileSet
        // Values 0 and 1 select the bug and spider timelines; 2 falls through to each else branch.
        val type = Random.nextInt(3)
        val typeUPAnim = when (type) {
            0 -> gameTileSet.BUG_UP
            1 -> gameTileSet.SPIDER_UP
            else -> gameTileSet.BUTTERFLY_LEFT
        }
        val typeRIGHTAnim = when (type) {
            0 -> gameTileSet.BUG_RIGHT
            1 -> gameTileSet.SPIDER_RIGHT
            else -> gameTileSet.BUTTERFLY_RIGHT
        }
        val typeDOWNAnim = when (type) {
            0 -> gameTileSet.BUG_DOWN
            1 -> gameTileSet.SPIDER_DOWN
            else -> gameTileSet.BUTTERFLY_RIGHT
        }
        val typeLEFTAnim = when (type) {
            0 -> gameTileSet.BUG_LEFT
            1 -> gameTileSet.SPIDER_LEFT
            else -> gameTileSet.BUTTERFLY_LEFT
        }

        entityId = Entity.buildAndActivate {

            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                ff_Position(randomPosCenter)
                ff_Scale(
                    x = 4f,
                    y = 4f
                )
            }

            ff_With(ESprite) {
                // The first frame of the up timeline is the starting sprite, set before any
                // animation writes SPRITE_REFERENCE.
                ff_Sprite(typeUPAnim[0].ff_Sprite)
                ff_Blend = BlendMode.NORMAL_ALPHA
            }

            // explosion first, then the walk cycle up -> right -> down -> left -> up
            ff_With(EAnimation) {
                // Only the explosion is created active; the four walk animations start inactive
                // and run only when a callback activates them.
                animAppearId = ff_WithActiveAnimation(subType = IntTimelineProperty) {
                    ff_Timeline = gameTileSet.EXPLOSION_1
                    ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                    ff_Callback = {
                        FFContext.activate(animUPId)
                    }
                }
                animUPId = ff_WithAnimation(subType = IntTimelineProperty) {
                    ff_Timeline = typeUPAnim
                    ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                    // Each walk callback deactivates its own animation before activating the next
                    // one, so one walk animation runs at a time.
                    ff_Callback = {
                        FFContext.deactivate(animUPId)
                        FFContext.activate(animRIGHTId)
                    }
                }
                animRIGHTId = ff_WithAnimation(subType = IntTimelineProperty) {
                    ff_Timeline = typeRIGHTAnim
                    ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                    ff_Callback = {
                        FFContext.deactivate(animRIGHTId)
                        FFContext.activate(animDOWNId)
                    }
                }
                animDOWNId = ff_WithAnimation(subType = IntTimelineProperty) {
                    ff_Timeline = typeDOWNAnim
                    ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                    ff_Callback = {
                        FFContext.deactivate(animDOWNId)
                        FFContext.activate(animLEFTId)
                    }
                }
                animLEFTId = ff_WithAnimation(subType = IntTimelineProperty) {
                    ff_Timeline = typeLEFTAnim
                    ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                    ff_Callback = {
                        FFContext.deactivate(animLEFTId)
                        FFContext.activate(animUPId)
                    }
                }
            }
        }
    }

    override fun deactivate() {
        // deactivate deletes each stored id, both the entity and the five animation components.
        FFContext.deleteQuietly(entityId)
        FFContext.deleteQuietly(animAppearId)
        FFContext.deleteQuietly(animUPId)
        FFContext.deleteQuietly(animRIGHTId)
        FFContext.deleteQuietly(animDOWNId)
        FFContext.deleteQuietly(animLEFTId)
        // Resetting every id after the deletes returns the object to its freshly built state,
        // ready for another activate.
        entityId = NO_COMP_ID
        animAppearId = NO_COMP_ID
        animUPId = NO_COMP_ID
        animRIGHTId = NO_COMP_ID
        animDOWNId = NO_COMP_ID
        animLEFTId = NO_COMP_ID
    }

    /**
     * The companion object serves as this type's DecoBuilder, and each build call returns a new
     * instance with its own unassigned ids.
     */
    companion object : DecoBuilder {
        override fun build(): Activation {
            return DecoCircle()
        }
    }
}
