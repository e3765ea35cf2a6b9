/*
 * Runs lava tiles and falling lava drops on the play grid. While active, each scheduled update
 * first moves or solidifies every drop, then may let each lava spread into a neighbouring space,
 * diamond or rock cell. Two bit sets hold the entity indices of lava and drops; createUnit and
 * deleteUnit keep them in step with the tile grid, and ctrl walks them. load must run first, since
 * it builds the looping sprite animations and registers ctrl on the update event. run and stop
 * only toggle the active flag, and clearSystem undoes load and deletes every tracked entity.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFApp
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
import com.talvolio.microdash.Init
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.*
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.util.geom.Direction.NONE
import com.talvolio.util.geom.Direction.SOUTH
import java.util.BitSet
import kotlin.random.Random

object LavaSystem : MDUnitSystem {

    override val supportingTypes = arrayOf(
        MDUnitType.LAVA,
        MDUnitType.LAVA_DROP
    )

    /**
     * Unit types that hitAction deletes when they hit lava.
     */
    private val meltByHit =
        setOf(
            DIAMOND,
            EMERALD,
            ROCK,
            SLIME_DROP,
        )

    /**
     * Subset of meltByHit whose emptied cell is then refilled with lava; emerald and slime drop
     * are only deleted.
     */
    private val growByHit =
        setOf(
            DIAMOND,
            ROCK,
        )

    /**
     * Cell types lava may spread into during ctrl, used both for the neighbour check and for
     * picking the target cell.
     */
    private val growPossible =
        setOf(
            SPACE,
            DIAMOND,
            ROCK,
        )

    private var active = false
    private val entityIds = BitSet()
    /**
     * Snapshot of entityIds for the growth pass. grow adds new lava to entityIds while the pass
     * runs, and the copy stops those new cells from growing again in the same tick.
     */
    private val lavaIteration = BitSet()
    private val dropEntityIds = BitSet()

    internal var animationId: CompId = NO_COMP_ID
    internal var dropAnimationId: CompId = NO_COMP_ID

    private fun ctrl() {
        if (active && PlayUtils.playScheduler.normal.needsUpdate()) {
            // Checked before any movement. With a limit of 50 and 50 lava entities, the whole zone
            // turns to sand, drops are removed, and nothing else happens this tick.
            if (entityIds.cardinality() >= PlaySystem.playState.currentZone.zone.lavaGrowLimit) {
                // grow limit reached: all lava turns into sand
                change(SAND1)
                return
            }

            // Lava created in this loop goes into entityIds, so it is copied into the growth
            // snapshot below and may spread on this same tick.
            var i = dropEntityIds.nextSetBit(0)

            while (i >= 0) {
                val unit: EUnit = FFContext[i, EUnit]
                val tile: ETile = FFContext[i, ETile]
                val xPos: Int = tile.ff_Position.x
                val yPos: Int = tile.ff_Position.y

                when {
                    // solidified
                    unit.direction == NONE -> {
                        // A drop stopped on an earlier tick becomes lava, unless another drop is
                        // directly below; then it only vanishes, and deleteUnit leaves space.
                        deleteUnit(xPos, yPos)
                        if (!PlayUtils.isOfType(xPos, yPos + 1, LAVA_DROP))
                            createUnit(xPos, yPos, LAVA)
                    }
                    // can fall
                    PlayUtils.isOfType(xPos, yPos + 1, SPACE) ->
                        PlayUtils.moveOne(xPos, yPos, tile, SOUTH)
                    // other lava drop
                    PlayUtils.isOfType(xPos, yPos + 1, LAVA_DROP) ->
                        deleteUnit(xPos, yPos)
                    // hit other > solidify
                    else -> {
                        // The drop landed on a unit that is neither space nor a drop. It stops and
                        // calls that unit's hit handler, and on the next tick the NONE branch
                        // turns it into lava.
                        val otherId: Int = PlayUtils.getEntityId(tile.ff_Position, SOUTH)
                        val otherUnit: EUnit = FFContext[otherId, EUnit]

                        unit.direction = NONE
                        otherUnit.hit(otherId, i)
                    }
                }

                i = dropEntityIds.nextSetBit(i + 1)
            }

            lavaIteration.clear()
            lavaIteration.or(entityIds)
            i = lavaIteration.nextSetBit(0)

            while (i >= 0) {
                val tile: ETile = FFContext[i, ETile]
                val xPos: Int = tile.ff_Position.x
                val yPos: Int = tile.ff_Position.y

                // lavaGrowFactor works as a percentage. With 30, nextInt(100) gives 0 to 99, so 30
                // of the 100 values pass. The cell below is tried first, then right, then left;
                // lava never grows upward.
                if (PlayUtils.hasTypeInSurrounding(xPos, yPos, growPossible) &&
                    Random.nextInt(100) < PlaySystem.playState.currentZone.zone.lavaGrowFactor
                ) {
                    when {
                        PlayUtils.isOfType(xPos, yPos + 1, growPossible) ->
                            grow(xPos, yPos + 1)
                        PlayUtils.isOfType(xPos + 1, yPos, growPossible) ->
                            grow(xPos + 1, yPos)
                        PlayUtils.isOfType(xPos - 1, yPos, growPossible) ->
                            grow(xPos - 1, yPos)
                    }
                }

                i = lavaIteration.nextSetBit(i + 1)
            }
        }
    }

    /**
     * Hit handler for lava, where self is the lava and other is the unit that struck it. other is
     * deleted through its own unit system so that system's tracking is updated, then diamond and
     * rock cells are refilled with lava.
     */
    internal fun hitAction(self: Int, other: Int) {
        val otherType = FFContext[other, EUnit].type
        if (otherType in meltByHit) {
            val tilePos = FFContext[other, ETile].ff_Position
            val system: MDUnitSystem = MDUnitSystem.systemForEntity(other)

            system.deleteUnit(tilePos)

            if (otherType in growByHit)
                growOne(tilePos.x, tilePos.y)
        }
    }

    /**
     * Expects the general tile set to be registered already. Both animations are activated here
     * and deleted in clearSystem.
     */
    override fun load(playState: PlayState) {
        val tileSet: GeneralTileSet = FFContext[GeneralTileSet, Components.GENERAL_TILESET]

        animationId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = tileSet.LAVA
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }

        dropAnimationId = IntTimelineProperties.buildAndActivate {
            ff_Timeline = tileSet.LAVA_DROP
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }

        // Registered by function reference; clearSystem disposes the same ::ctrl reference.
        FFContext.registerListener(FFApp.UpdateEvent, ::ctrl)
    }

    override fun run() {
        active = true
    }

    override fun stop() {
        active = false
    }

    /**
     * Replaces whatever entity occupies the cell with lava and plays the lava sound effect.
     */
    private fun growOne(x: Int, y: Int) {
        PlayUtils.deleteEntityAt(x, y)
        createUnit(x, y, LAVA)
        PlaySystem.playFX(Init.Sounds.LAVA.soundInstId, 8)
    }

    /**
     * Growing above empty space turns the target into a falling drop instead of lava. If a drop
     * already sits below, the target is only cleared, so drops do not stack.
     */
    private fun grow(x: Int, y: Int) {
        when {
            // free fall
            PlayUtils.isOfType(x, y + 1, SPACE) -> {
                PlayUtils.deleteEntityAt(x, y)
                createUnit(x, y, LAVA_DROP)
                PlaySystem.playFX(Init.Sounds.LAVA.soundInstId, 8)
            }
            // no lava drop below
            !PlayUtils.isOfType(x, y + 1, LAVA_DROP) -> growOne(x, y)
            else -> PlayUtils.deleteEntityAt(x, y)
        }
    }

    /**
     * Turns every lava into the given type through that type's own system, then deletes all drops,
     * which leaves space behind them.
     */
    private fun change(type: MDUnitType) {
        var i = entityIds.nextSetBit(0)
        val changeSystem = MDUnitSystem.systemForType(type)
        while (i >= 0) {
            val tile: ETile = FFContext[i, ETile]
            val x = tile.ff_Position.x
            val y = tile.ff_Position.y
            deleteUnit(x, y)
            changeSystem.createUnit(x, y, type)
            i = entityIds.nextSetBit(i + 1)
        }

        i = dropEntityIds.nextSetBit(0)
        while (i >= 0) {
            val tile: ETile = FFContext[i, ETile]
            deleteUnit(tile.ff_Position)
            i = dropEntityIds.nextSetBit(i + 1)
        }
    }

    /**
     * Stores the new entity index in the matching bit set. Drops start moving SOUTH and get no hit
     * handler. Other unit types are ignored.
     */
    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        val tileSet: GeneralTileSet = FFContext[GeneralTileSet, Components.GENERAL_TILESET]

        when (unitType) {
            LAVA ->
                entityIds.set(Entity.buildAndActivate {
                    ff_With(ETransform) {
                        ff_View(Components.PLAY_VIEW_CAMERA)
                    }
                    ff_With(ETile) {
                        ff_Sprite(tileSet.LAVA_1)
                        ff_Position(x, y)
                    }
                    ff_With(EUnit) {
                        type = LAVA
                        hit = LavaSystem::hitAction
                        dispose = LavaSystem::deleteUnit
                    }
                    ff_With(EAnimation) {
                        ff_WithAnimation(animationId)
                    }
                }.index)
            LAVA_DROP ->
                dropEntityIds.set(Entity.buildAndActivate {
                    ff_With(ETransform) {
                        ff_View(Components.PLAY_VIEW_CAMERA)
                    }
                    ff_With(ETile) {
                        ff_Sprite(tileSet.LAVA_DROP_1)
                        ff_Position(x, y)
                    }
                    ff_With(EUnit) {
                        direction = SOUTH
                        type = LAVA_DROP
                        dispose = LavaSystem::deleteUnit
                    }
                    ff_With(EAnimation) {
                        ff_WithAnimation(dropAnimationId)
                    }
                }.index)
            else -> {}
        }
    }

    override fun deleteUnit(x: Int, y: Int) {
        // The entity is found through the tile grid, so this must run while the cell still holds
        // the unit being deleted, before anything new is placed there.
        val entityId: Int = FFContext[TileGrid, Components.PLAY_TILE_GRID][x, y]
        val type = FFContext[entityId, EUnit].type

        when (type) {
            LAVA -> entityIds.clear(entityId)
            LAVA_DROP -> dropEntityIds.clear(entityId)
            else -> {}
        }

        FFContext.delete(Entity, entityId)
        // The freed cell is filled with space, so the grid never keeps an empty slot.
        SpaceSystem.createUnit(x, y, SPACE)
    }

    /**
     * Removes the listener before deleting entities, so ctrl cannot run on them. Indices are
     * cleared after deletion so a later load starts from empty sets.
     */
    override fun clearSystem() {
        FFContext.disposeListener(FFApp.UpdateEvent, ::ctrl)
        active = false
        FFContext.deleteAllQuietly(Entity, entityIds)
        entityIds.clear()
        FFContext.deleteAllQuietly(Entity, dropEntityIds)
        dropEntityIds.clear()
        FFContext.deleteQuietly(animationId)
        animationId = NO_COMP_ID
        FFContext.deleteQuietly(dropAnimationId)
        dropAnimationId = NO_COMP_ID
    }
}
