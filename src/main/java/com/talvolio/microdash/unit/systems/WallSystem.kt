/*
 * Manages the wall tiles of the play grid: plain, solid and magic walls each share one template
 * entity, and every grid cell of that kind holds the entity's instance id. When a rock, diamond or
 * emerald hits the magic wall, hitAction deletes it, starts the wall's animation, looping sound
 * and ctrl listener, and queues a transformed unit as a MagicDrop. ctrl, gated by run and stop,
 * counts active time, drops queued units into empty cells as falling units, and shuts the wall
 * down once the zone's magicWallTime is passed. clearSystem tears down the listener, queue,
 * entities and sound between zones.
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
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.util.collection.DynArray
import com.talvolio.util.geom.Direction

object WallSystem : MDUnitSystem {

    /**
     * createUnit matches on these same three types; any other type it receives is ignored.
     */
    override val supportingTypes: Array<MDUnitSystem.Companion.MDUnitType> = arrayOf(
        MDUnitSystem.Companion.MDUnitType.WALL,
        MDUnitSystem.Companion.MDUnitType.SOLID_WALL,
        MDUnitSystem.Companion.MDUnitType.MAGIC_WALL,
    )

    /**
     * Polled only inside ctrl's fast-update branch, so magicWallActiveTime advances only on
     * updates where both schedulers fire.
     */
    private val magicWallCounter = FFContext.timer.createUpdateScheduler(1f)

    /**
     * Units of any other type bounce off without effect, because hitAction returns before touching
     * them.
     */
    private val magicWallHitReactionType = arrayOf(
        MDUnitSystem.Companion.MDUnitType.ROCK,
        MDUnitSystem.Companion.MDUnitType.DIAMOND,
        MDUnitSystem.Companion.MDUnitType.EMERALD,
    )

    /**
     * Set by run and stop; while false, ctrl returns at once, so a registered listener does no
     * work and the active time stops counting.
     */
    private var active = false

    /**
     * Ids of the template entities built in load; they hold NO_COMP_ID before load and after
     * clearSystem.
     */
    private var solidWallId: CompId = NO_COMP_ID
    private var wallId: CompId = NO_COMP_ID
    private var magicWallId: CompId = NO_COMP_ID
    private var magicWallAnimationId: CompId = NO_COMP_ID
    // units that passed through the magic wall and wait to drop out below it
    private val magicDrops: DynArray<MagicDrop> = DynArray.of(50, 20)
    /**
     * Holds -1 whenever no magic wall sound is playing.
     */
    private var magicSoundId = -1L
    /**
     * Compared against the zone's magicWallTime: with a limit of 10, the wall shuts down on the
     * fast update after the count reaches 11.
     */
    private var magicWallActiveTime = 0
    private var magicWallActive = false

    /**
     * Registered as an UpdateEvent listener only while the magic wall is active.
     */
    private fun ctrl() {
        if (!active) {
            return
        }

        if (PlayUtils.playScheduler.fast.needsUpdate()) {
            if (magicWallCounter.needsUpdate()) {
                magicWallActiveTime++
            }

            if (magicWallActiveTime > PlaySystem.playState.currentZone.zone.magicWallTime) {
                deactivateMagicWall()
            } else {
                // A drop is skipped on the pass that first sees it, then removed and placed on the
                // next fast update; if its target cell is no longer SPACE, it is discarded.
                magicDrops.forEachIndexed { _, magicDrop ->
                    if (magicDrop.drop) {
                        magicDrops.remove(magicDrop)
                        if (PlayUtils.isOfType(magicDrop.x, magicDrop.y, MDUnitSystem.Companion.MDUnitType.SPACE)) {
                            val dropSystem = MDUnitSystem.systemForType(magicDrop.type)
                            dropSystem.createUnit(magicDrop.x, magicDrop.y, magicDrop.type)
                            // createUnit has just put the new unit's entity into the grid cell, so
                            // looking it up by position gives that unit to set falling south.
                            val unit = FFContext[PlayUtils.getEntityId(magicDrop.x, magicDrop.y), EUnit]
                            unit.direction = Direction.SOUTH
                            unit.state = EUnit.MDUnitState.FALLING
                        }
                    } else {
                        // wait one update before dropping
                        magicDrop.drop = true
                    }
                }
            }
        }
    }

    /**
     * self is the magic wall and other is the unit that hit it.
     */
    private fun hitAction(self: Int, other: Int) {
        val otherType = FFContext[other, EUnit].type
        if (otherType !in magicWallHitReactionType) {
            return
        }

        // The position is read before deleteUnit, which replaces the unit at that cell.
        val pos = FFContext[other, ETile].ff_Position
        // Only the first hit resets the timer; hits while the wall is already active leave the
        // running count alone.
        if (!magicWallActive) {
            activateMagicWall()
        }

        MDUnitSystem.systemForType(otherType).deleteUnit(pos)

        // the magic wall transforms the unit that falls through it
        val type = when (otherType) {
            MDUnitSystem.Companion.MDUnitType.ROCK -> MDUnitSystem.Companion.MDUnitType.DIAMOND
            MDUnitSystem.Companion.MDUnitType.DIAMOND -> MDUnitSystem.Companion.MDUnitType.EMERALD
            MDUnitSystem.Companion.MDUnitType.EMERALD -> MDUnitSystem.Companion.MDUnitType.ROCK
            else -> MDUnitSystem.Companion.MDUnitType.ROCK
        }

        // The drop targets two rows further in y: a hit at (5, 3) queues a unit for (5, 5).
        magicDrops.plus(
            MagicDrop(
                type,
                pos.x,
                pos.y + 2
            )
        )
    }

    /**
     * Each template sits at position (0, 0) in the play camera view; createUnit places it by
     * writing its instance id into grid cells, so all walls of one kind share one entity.
     */
    override fun load(playState: PlayState) {
        val playTileSet = PlaySystem.gameTileSet
        wallId = Entity.buildAndActivate {
            ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA); ff_Position(0, 0) }
            ff_With(ETile) { ff_Sprite(playTileSet.WALL) }
            ff_With(EUnit) { type = MDUnitSystem.Companion.MDUnitType.WALL }
        }

        solidWallId = Entity.buildAndActivate {
            ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA); ff_Position(0, 0) }
            ff_With(ETile) { ff_Sprite(playTileSet.SOLID_WALL) }
            ff_With(EUnit) { type = MDUnitSystem.Companion.MDUnitType.SOLID_WALL }
        }

        magicWallId = Entity.buildAndActivate {
            ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA); ff_Position(0, 0) }
            ff_With(ETile) { ff_Sprite(playTileSet.WALL) }
            // The magic wall starts with the plain WALL sprite and carries hitAction as its hit
            // callback.
            ff_With(EUnit) { type = MDUnitSystem.Companion.MDUnitType.WALL; hit = ::hitAction }
            ff_With(EAnimation) {
                // The animation id is kept so activate and deactivate can switch this looping
                // sprite timeline on and off.
                magicWallAnimationId = ff_WithAnimation(IntTimelineProperties) {
                    ff_Timeline = playTileSet.MAGIC_WALL
                    ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                    ff_Looping = true
                }
            }
        }
    }

    private fun activateMagicWall() {
        magicWallActiveTime = 0
        FFContext.activate(magicWallAnimationId)
        // Tying ctrl to activation limits the per-update work to the time the wall is active;
        // stopMagicWall removes it again.
        FFContext.registerListener(FFApp.UpdateEvent, ::ctrl)
        magicSoundId = PlaySystem.playFX(
            Init.Sounds.MAGIC_WALL.soundInstId,
            12,
            true
        )
        magicWallActive = true
    }

    /**
     * The sprite is set back after the animation stops, since the timeline drove the sprite
     * reference and would leave one of its own frames showing.
     */
    private fun deactivateMagicWall() {
        FFContext.audio.stopSound(Init.Sounds.MAGIC_WALL.soundInstId, magicSoundId)
        magicSoundId = -1L
        stopMagicWall()
        magicWallActiveTime = -1
        // The next hit starts the wall again.
        magicWallActive = false

        val eTile = FFContext[magicWallId, ETile]
        eTile.ff_Sprite(PlaySystem.gameTileSet.WALL)
    }

    /**
     * Shared by deactivateMagicWall and clearSystem, so both end with no ctrl listener and no
     * running animation.
     */
    private fun stopMagicWall() {
        FFContext.disposeListener(FFApp.UpdateEvent, ::ctrl)
        FFContext.deactivate(magicWallAnimationId)
    }

    /**
     * Only closes the gate in ctrl; the listener and sound are left as they are.
     */
    override fun stop() {
        active = false
    }

    override fun run() {
        active = true
    }

    override fun createUnit(x: Int, y: Int, unitType: MDUnitSystem.Companion.MDUnitType) {
        when (unitType) {
            MDUnitSystem.Companion.MDUnitType.WALL -> FFContext[TileGrid, Components.PLAY_TILE_GRID][x, y] = wallId.instanceId
            MDUnitSystem.Companion.MDUnitType.SOLID_WALL -> FFContext[TileGrid, Components.PLAY_TILE_GRID][x, y] = solidWallId.instanceId
            MDUnitSystem.Companion.MDUnitType.MAGIC_WALL -> FFContext[TileGrid, Components.PLAY_TILE_GRID][x, y] = magicWallId.instanceId
            else -> {}
        }
    }

    /**
     * Deleting a wall cell means placing a SPACE unit there through SpaceSystem.
     */
    override fun deleteUnit(x: Int, y: Int) = SpaceSystem.createUnit(x, y, MDUnitSystem.Companion.MDUnitType.SPACE)

    override fun clearSystem() {
        // Drops still waiting belong to this zone, and ctrl must not run on into the next one.
        stopMagicWall()
        magicDrops.clear()
        FFContext.deleteQuietly(solidWallId)
        FFContext.deleteQuietly(wallId)
        FFContext.deleteQuietly(magicWallId)
        FFContext.deleteQuietly(magicWallAnimationId)
        solidWallId = NO_COMP_ID
        wallId = NO_COMP_ID
        magicWallId = NO_COMP_ID
        magicWallActiveTime = 0
        // The sound is stopped only when an id is held; -1 means none.
        if (magicSoundId >= 0) {
            FFContext.audio.stopSound(Init.Sounds.MAGIC_WALL.soundInstId, magicSoundId)
            magicSoundId = -1L
        }
        magicWallActive = false
    }

    /**
     * One pending unit: the type it becomes, its target cell, and whether ctrl has already waited
     * one update for it.
     */
    private class MagicDrop(
        val type: MDUnitSystem.Companion.MDUnitType,
        val x: Int,
        val y: Int,
        var drop: Boolean = false
    )
}
