package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.entity.EMeta
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty
import com.talvolio.microdash.Components
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.EUnit.MDUnitState
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType

/**
 * Builder that sets up a unit entity at tile x, y with its tile, unit state and all animations.
 */
class NanoSystemCreateUnit1 internal constructor(val x: Int,
                                                  val y: Int,
                                                  val playTileSet: GameTileSet,
                                                  val unitType: MDUnitType,
                                                  val generalTileSet: GeneralTileSet)
    : (Entity) -> Unit {

    override fun invoke(entity: Entity) {
        entity.ff_With(EMeta, NanoSystem.entityMetaConfig())
        entity.ff_With(ETransform, NanoSystem.transformConfig())
        entity.ff_With(ETile
        ) {
            ff_Position(x, y)
            // Starting sprite; the animations below that target SPRITE_REFERENCE replace it while
            // they are active.
            ff_Sprite(playTileSet.SOLID_WALL)
        }
        // The handlers are shared NanoSystem instances, so every unit built here reacts the same
        // way.
        entity.ff_With(EUnit) {
            // New units begin in ENTERING; the blink and wiggle callbacks later set IDLE.
            state = MDUnitState.ENTERING
            type = unitType
            hit = NanoSystem.unitHitHandler
            control = NanoSystem.unitControlHandler
            dispose = NanoSystem.unitDisposeHandler
        }
        entity.ff_With(EAnimation) {
            // The ids go into shared NanoSystem fields, so each call overwrites the ids stored by
            // the previous unit built here.
            NanoSystem.enteringAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.enteringAnimationConfig(this@NanoSystemCreateUnit1))
            NanoSystem.expAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.expAnimationConfig(this@NanoSystemCreateUnit1))
            NanoSystem.inAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.inAnimationConfig(this@NanoSystemCreateUnit1))
            NanoSystem.outAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.outAnimationConfig(this@NanoSystemCreateUnit1))
            NanoSystem.timeoutAnnotationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.timeoutAnimationConfig(this@NanoSystemCreateUnit1))
            // Left and right walk cycles loop until they are deactivated.
            NanoSystem.leftAnimationId = ff_WithAnimation(IntTimelineProperty) {
                ff_Timeline = playTileSet.NANO_LEFT
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
            NanoSystem.rightAnimationId = ff_WithAnimation(IntTimelineProperty) {
                ff_Timeline = playTileSet.NANO_RIGHT
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
            NanoSystem.blinkAnimationId = ff_WithAnimation(IntTimelineProperty) {
                ff_Timeline = playTileSet.NANO_BLINK
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                // Blink plays once: its callback deactivates it and sets the PLAY_NANO_ENTITY
                // unit, not necessarily this entity, back to IDLE.
                ff_Callback = {
                    FFContext.deactivate(NanoSystem.blinkAnimationId)
                    FFContext[Components.PLAY_NANO_ENTITY, EUnit.Companion].state = MDUnitState.IDLE }
            }
            NanoSystem.wiggleAnimationId = ff_WithAnimation(IntTimelineProperty) {
                ff_Timeline = playTileSet.NANO_WIGGLE
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                // Same one-shot pattern as blink.
                ff_Callback =  {
                    FFContext.deactivate(NanoSystem.wiggleAnimationId)
                    FFContext[Components.PLAY_NANO_ENTITY, EUnit.Companion].state = MDUnitState.IDLE }
            }
            NanoSystem.waitingAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.waitingAnimationConfig(this@NanoSystemCreateUnit1))
            NanoSystem.balkDieAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.balkDieAnimationConfig(this@NanoSystemCreateUnit1))
            NanoSystem.dieAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.dieAnimationConfig(this@NanoSystemCreateUnit1))
        }
    }
}
