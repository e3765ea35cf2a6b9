/*
 * Runs the firefly units of the play grid. On each fast tick while the system is active, a firefly
 * blows up if any type from explodeOnSurrounding is in its surrounding. Otherwise it follows
 * walls: it takes the left-rotated direction if that tile is SPACE, else goes straight if that is
 * SPACE, else only rotates right. Its unit type is kept matched to its heading, and every created
 * entity is recorded in a BitSet so clearSystem can delete them together. load must run before
 * createUnit, since new units attach the animation that load builds.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.Components
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.util.geom.Direction
import com.talvolio.util.geom.GeomUtils
import java.util.BitSet

object FireflySystem: MDUnitSystem {
    
    override val supportingTypes = arrayOf(
        MDUnitType.FIREFLY_DOWN,
        MDUnitType.FIREFLY_LEFT,
        MDUnitType.FIREFLY_RIGHT,
        MDUnitType.FIREFLY_UP
    )
    
    /**
     * Types that set off a big explosion when they hit a firefly; LAVA_DROP is also in
     * explodeOnSurrounding.
     */
    private val explodeByHit = setOf(
        MDUnitType.DIAMOND,
        MDUnitType.EMERALD,
        MDUnitType.ROCK,
        MDUnitType.SLIME_DROP,
        MDUnitType.LAVA_DROP
    )

    private val explodeOnSurrounding = setOf(
        MDUnitType.AMOEBA,
        MDUnitType.LAVA,
        MDUnitType.LAVA_DROP,
        MDUnitType.NANO
    )
    
    /**
     * Set by run and cleared by stop and clearSystem; control does nothing while false.
     */
    private var active = false
    
    private var animationId: CompId = NO_COMP_ID
    /**
     * Indexed by entity index; bits are set in createUnit and cleared in deleteUnit.
     */
    private val entityIds = BitSet()

    internal fun control(entityId: Int, unit: EUnit) {
        // A firefly moves at most one tile per fast tick.
        if (!active || !PlaySystem.fastTick)
            return

        val tile = FFContext[entityId, ETile]
        val xPos = tile.ff_Position.x
        val yPos = tile.ff_Position.y

        // The surrounding check comes before any move, so a firefly beside lava explodes where it
        // stands.
        if (PlayUtils.hasTypeInSurrounding(xPos, yPos, explodeOnSurrounding)) {
            ExplosionSystem.bigExplosion(xPos, yPos)
            return
        }
        
        // prefer turning left, else keep going straight, else turn right
        val currentDirection = unit.direction
        val newDirection = GeomUtils.rotateLeft2(currentDirection)
        if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, newDirection)) {
            // The direction is set before the move so the unit type matches the new heading.
            setDirection(unit, newDirection)
            PlayUtils.moveOne(xPos, yPos, tile, newDirection)
            return
        }
        if (PlayUtils.isOfType(xPos, yPos, MDUnitType.SPACE, currentDirection)) {
            PlayUtils.moveOne(xPos, yPos, tile, currentDirection)
            return
        }
        // Neither way is free, so the firefly only turns and stays put; the next fast tick tries
        // again from the new heading.
        setDirection(unit, GeomUtils.rotateRight2(currentDirection))
    }

    private fun setDirection(unit: EUnit, direction: Direction) {
        val type = when(direction) {
                Direction.NORTH -> MDUnitType.FIREFLY_UP
                Direction.SOUTH -> MDUnitType.FIREFLY_DOWN
                Direction.EAST -> MDUnitType.FIREFLY_RIGHT
                Direction.WEST -> MDUnitType.FIREFLY_LEFT
                else -> unit.type
            }
            unit.type = type
            unit.direction = direction
    }
    
    /**
     * self is the firefly and other is the unit that hit it; the explosion is centred on the
     * firefly's tile.
     */
    internal fun hitAction(self: Int, other: Int) {
        val otherType = FFContext[other, EUnit].type
        if (otherType !in explodeByHit)
             return
        
        val tile = FFContext[self, ETile]
        ExplosionSystem.bigExplosion(tile.ff_Position.x, tile.ff_Position.y)
    }

    override fun load(playState: PlayState) {
        val playTileSet = PlaySystem.gameTileSet
        // A looping sprite timeline shared by every firefly entity through animationId.
        animationId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = playTileSet.FIREFLY
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }
    }

    override fun stop() {
        active = false
    }

    override fun run() {
        active = true
    }

    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        val playTileSet = PlaySystem.gameTileSet
        Entity.buildAndActivate {
            ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA) }
            ff_With(ETile) {
                ff_Sprite(playTileSet.FIREFLY_1)
                ff_Position(x, y)
            }
            ff_With(EUnit) {
                direction = when(unitType) {
                    MDUnitType.FIREFLY_UP -> Direction.NORTH
                    MDUnitType.FIREFLY_RIGHT -> Direction.EAST
                    MDUnitType.FIREFLY_DOWN -> Direction.SOUTH
                    MDUnitType.FIREFLY_LEFT -> Direction.WEST
                    else -> Direction.NORTH
                }
                control = FireflySystem::control
                type = unitType
                hit = FireflySystem::hitAction
                dispose = FireflySystem::deleteUnit
            }
            ff_With(EAnimation) { ff_WithAnimation(animationId) }
            
        }.let { entityIds[it.index] = true }
    }
    
    override fun deleteUnit(x: Int, y: Int) {
        // The entity is found by its grid position, and SPACE is placed there afterwards so the
        // cell is not left empty.
        val entityId = FFContext[TileGrid, Components.PLAY_TILE_GRID].get(x, y)
        entityIds.clear(entityId)
        FFContext.delete(Entity, entityId)
        SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
    }

    override fun clearSystem() {
        active = false
        // Errors from the bulk delete are ignored so that the BitSet and the animation are still
        // reset.
        try { FFContext.deleteAllQuietly(Entity, entityIds) } catch (e: Exception) { }
        entityIds.clear()
        FFContext.deleteQuietly(animationId)
        // Reset so that a later load builds a fresh timeline.
        animationId = NO_COMP_ID
    }
}
