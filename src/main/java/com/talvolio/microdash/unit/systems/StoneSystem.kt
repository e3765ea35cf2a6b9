/*
 * Moves rocks, diamonds and emeralds on the play grid. They fall into empty cells below, roll off
 * slippery units, get collected on contact, and rocks can be pushed sideways. createUnit gives
 * each entity control, hit or collect, and dispose callbacks that point back into this object, and
 * records its index in a BitSet so clearSystem can delete them all. control does nothing until run
 * sets the active flag, and it acts only on PlaySystem fast ticks. load must run before any
 * pickup, because it sets the input device and the shared gem animations.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.Batch
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Init
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.EUnit.MDUnitState.FALLING
import com.talvolio.microdash.unit.EUnit.MDUnitState.GREPPED
import com.talvolio.microdash.unit.EUnit.MDUnitState.IDLE
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.BUG_LEFT
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.BUG_RIGHT
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.DIAMOND
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.EMERALD
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.NANO
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.ROCK
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType.SPACE
import com.talvolio.microdash.unit.MDUnitSystem.Companion.UnitAspect.SLIPPERY
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.util.geom.Direction
import com.talvolio.util.geom.GeomUtils
import com.talvolio.util.geom.Orientation

import java.util.BitSet

import kotlin.random.Random

object StoneSystem : MDUnitSystem {

    /**
     * Eight diamond sounds; playDiamond and playEmerald both draw a random index 0..7 from this
     * one list.
     */
    private val sounds = listOf(
        Init.Sounds.DIAMOND_1,
        Init.Sounds.DIAMOND_2,
        Init.Sounds.DIAMOND_3,
        Init.Sounds.DIAMOND_4,
        Init.Sounds.DIAMOND_5,
        Init.Sounds.DIAMOND_6,
        Init.Sounds.DIAMOND_7,
        Init.Sounds.DIAMOND_8
    )

    override val supportingTypes = arrayOf(ROCK, DIAMOND, EMERALD)
    /**
     * Unit types whose contact can push a rock; rockPush ignores any other type, including a
     * falling rock that lands on another rock.
     */
    private val canHit = setOf(NANO, BUG_LEFT, BUG_RIGHT)

    /**
     * Set by run and cleared by stop; while false, control returns at once.
     */
    private var active = false
    /**
     * Indexes of entities built by createUnit; deleteUnit clears one bit and clearSystem deletes
     * every entity still set.
     */
    private val entityIds: BitSet = BitSet()
    /**
     * Two looping animations per gem type, built in load; each new gem picks one at random, and
     * clearSystem resets all four to NO_COMP_ID.
     */
    private var diamondAnimId1 = NO_COMP_ID
    private var emeraldAnimId1 = NO_COMP_ID
    private var diamondAnimId2 = NO_COMP_ID
    private var emeraldAnimId2 = NO_COMP_ID

    /**
     * Assigned in load; pickup reads it, so a pickup before load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var input: FFInput.InputDevice

    /**
     * Per-unit step: it finishes a pending grab, continues or ends a fall, starts a fall, or rolls
     * off a slippery unit. Direction SOUTH marks a unit on its way down, and any other direction
     * is treated as resting.
     */
    fun control(
        entityId: Int,
        unit: EUnit
    ) {

        if (!active || !PlaySystem.fastTick) {
            return
        }

        val tile = FFContext.get(entityId, ETile)
        // The unit in the cell directly south decides every movement case below.
        val belowEntityId = PlayUtils.getEntityId(tile.ff_Position, Direction.SOUTH)
        val belowUnit = FFContext.get(belowEntityId, EUnit)

        // GREPPED is set by pickup while FIRE_1 is held, so the gem is collected here on the next
        // fast tick instead of at contact.
        if (unit.state == GREPPED) {
            when (unit.type) {
                DIAMOND -> {
                    PlaySystem.CollectEvent.unitType = DIAMOND
                    FFContext.notify(PlaySystem.CollectEvent)
                    PlaySystem.playFX(Init.Sounds.DIAMOND_COLLECT.soundInstId, 2)
                }
                else -> {
                    PlaySystem.CollectEvent.unitType = EMERALD
                    FFContext.notify(PlaySystem.CollectEvent)
                    PlaySystem.playFX(Init.Sounds.EMERALD_COLLECT.soundInstId, 2)
                }
            }
            // deleteUnit already places a SPACE unit at this cell through SpaceSystem.
            tile.ff_Position.also { pos ->
                deleteUnit(pos)
                createUnit(pos, SPACE)
            }
            return
        }

        when (unit.direction) {
            Direction.SOUTH -> {
                // The cell below is still empty, so the unit keeps falling one cell per fast tick.
                if (belowUnit.type === SPACE) {
                    unit.state = FALLING
                    move(
                        tile,
                        entityId,
                        Orientation.SOUTH
                    )
                } else {
                    // Only a unit in FALLING state hits what it lands on; a unit that just rolled
                    // sideways and finds the cell below filled simply stops.
                    if (unit.state === FALLING) {
                        belowUnit.hit(belowEntityId, entityId)
                    }
                    // On landing, direction and state are reset and the type's landing sound
                    // plays.
                    unit.direction = Direction.NONE
                    unit.state = IDLE
                    play(unit)
                }
            }
            else -> if (belowUnit.type === SPACE) {
                // A resting unit with SPACE below starts falling at once and plays its sound.
                unit.state = FALLING
                unit.direction = Direction.SOUTH
                move(tile, entityId, Orientation.SOUTH)
                play(unit)
            } else if (belowUnit.type.aspects.contains(SLIPPERY)) {
                val leftFreeToFall = PlayUtils.ofType(tile.ff_Position, Direction.WEST, SPACE) &&
                        PlayUtils.ofType(tile.ff_Position, Direction.SOUTH_WEST, SPACE)
                val rightFreeToFall = PlayUtils.ofType(tile.ff_Position, Direction.EAST, SPACE) &&
                        PlayUtils.ofType(tile.ff_Position, Direction.SOUTH_EAST, SPACE)
                if (leftFreeToFall) {
                    if (rightFreeToFall) {
                        // Both sides are open, so the side is chosen at random.
                        move(
                            tile, entityId,
                            if (Random.nextBoolean()) Orientation.WEST else Orientation.EAST
                        )
                        // The sideways step does not set FALLING; direction SOUTH sends the next
                        // fast tick into the SOUTH branch, which sets FALLING if the cell below is
                        // SPACE.
                        unit.direction = Direction.SOUTH
                        play(unit)
                    } else {
                        move(
                            tile,
                            entityId,
                            Orientation.WEST
                        )
                        unit.direction = Direction.SOUTH
                        play(unit)
                    }
                } else if (rightFreeToFall) {
                    move(
                        tile,
                        entityId,
                        Orientation.EAST
                    )
                    unit.direction = Direction.SOUTH
                    play(unit)
                }
            }

        }
    }

    /**
     * Collect callback for diamonds: self is the gem and other is the unit touching it.
     * emeraldPickup does the same work.
     */
    fun diamondPickup(
        self: Int,
        other: Int
    ): Boolean {
        val unit = FFContext.get(self, EUnit)
        val nano = FFContext.get(other, EUnit)
        return pickup(self, unit, nano)
    }

    fun emeraldPickup(
        self: Int,
        other: Int
    ): Boolean {
        val unit = FFContext.get(self, EUnit)
        val nano = FFContext.get(other, EUnit)
        return pickup(self, unit, nano)
    }

    /**
     * Returns false to refuse the pickup and true once the gem is either collected or marked for a
     * grab.
     */
    private fun pickup(
        self: Int,
        unit: EUnit,
        nano: EUnit
    ): Boolean {
        // A falling gem can't be taken by a unit moving north or south into it, but sideways
        // contact still collects it.
        if (unit.state === FALLING && (nano.direction === Direction.NORTH || nano.direction === Direction.SOUTH)) {
            return false
        }
        // Holding FIRE_1 only marks the gem GREPPED; control collects and removes it on the next
        // fast tick.
        if (input.buttonPressed(FFInput.ButtonType.FIRE_1)) {
            unit.state = GREPPED
            return true
        }
        // Plain contact collects the gem at once: a collect event, a sound, and deleteUnit, which
        // turns the cell into SPACE.
        PlaySystem.CollectEvent.unitType = unit.type
        FFContext.notify(PlaySystem.CollectEvent)
        if (unit.type === DIAMOND) PlaySystem.playFX(Init.Sounds.DIAMOND_COLLECT.soundInstId, 2)
        else PlaySystem.playFX(Init.Sounds.EMERALD_COLLECT.soundInstId, 2)
        FFContext.get(self, ETile).ff_Position.also { pos -> deleteUnit(pos) }
        return true
    }

    /**
     * Hit callback for rocks: self is the rock and other is the unit touching it.
     */
    fun rockPush(
        self: Int,
        other: Int
    ) {
        val otherUnit = FFContext.get(other, EUnit)
        if (!canHit.contains(otherUnit.type)) return

        val selfPos = FFContext.get(self, ETile).ff_Position
        // A rock with SPACE beneath it is never pushed.
        if (PlayUtils.isOfType(selfPos, SPACE, Direction.SOUTH)) return

        // Bugs pass canHit but only NANO can push. nextInt(5) yields 0..4, so > 3 holds only for
        // 4, a one-in-five chance per call; holding RED_BATCH makes every attempt succeed.
        if (otherUnit.type === NANO && (Random.nextInt(5) > 3 || GameState.hasBatch(Batch.RED_BATCH))) {
            val selfUnit = FFContext.get(self, EUnit)
            // The rock moves one column in the nano's direction, and only if that cell is SPACE.
            if (otherUnit.direction === Direction.WEST &&
                PlayUtils.isOfType(selfPos.x - 1, selfPos.y, SPACE)
            ) {
                // SPACE is created at the old cell before selfPos changes. selfPos is the tile's
                // own position, so decrementing x moves the rock, and the grid is then pointed at
                // it.
                SpaceSystem.createUnit(selfPos, SPACE)
                selfPos.x--
                FFContext.get(TileGrid, Components.PLAY_TILE_GRID).set(selfPos, self)
                playRock()
                // Stamps the rock with the current process tick after the push.
                selfUnit.processIndicator = PlaySystem.processTick
            } else if (otherUnit.direction === Direction.EAST &&
                PlayUtils.isOfType(selfPos.x + 1, selfPos.y, SPACE)
            ) {
                SpaceSystem.createUnit(selfPos, SPACE)
                selfPos.x++
                FFContext.get(TileGrid, Components.PLAY_TILE_GRID).set(selfPos, self)
                playRock()
                selfUnit.processIndicator = PlaySystem.processTick
            }
        }
    }

    /**
     * Builds four looping timelines that drive the tile sprite reference, two per gem type, and
     * fetches the input device.
     */
    override fun load(playState: PlayState) {

        PlaySystem.gameTileSet.also { playTileSet ->
            diamondAnimId1 = IntTimelineProperties.buildAndActivate {
                ff_Timeline = playTileSet.DIAMOND1
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
            emeraldAnimId1 = IntTimelineProperties.buildAndActivate {
                ff_Timeline = playTileSet.EMERALD1
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }

            diamondAnimId2 = IntTimelineProperties.buildAndActivate {
                ff_Timeline = playTileSet.DIAMOND2
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
            emeraldAnimId2 = IntTimelineProperties.buildAndActivate {
                ff_Timeline = playTileSet.EMERALD2
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
        }

        // Input device looked up by name; pickup checks its FIRE_1 button.
        input = FFContext.input.getDevice("MicroDashInput")
    }

    override fun stop() {
        active = false
    }

    override fun run() {
        active = true
    }

    /**
     * Builds a ROCK, DIAMOND or EMERALD entity; other types, SPACE included, are ignored. Rocks
     * get rockPush as hit and no collect, while gems get a collect callback and no hit.
     */
    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        PlaySystem.gameTileSet.also { playTileSet ->
            when (unitType) {
                ROCK -> {
                    entityIds.set(Entity.buildAndActivate {
                        ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA) }
                        ff_With(ETile) {
                            ff_Sprite(playTileSet.ROCK)
                            ff_Position(x, y)
                        }
                        ff_With(EUnit) {
                            type = ROCK
                            control = this@StoneSystem::control
                            hit = this@StoneSystem::rockPush
                            dispose = this@StoneSystem::deleteUnit
                        }
                    }.index)
                }

                DIAMOND -> {
                    entityIds.set(Entity.buildAndActivate {
                        ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA) }
                        ff_With(ETile) {
                            ff_Sprite(playTileSet.DIAMOND_1)
                            ff_Position(x, y)
                        }
                        ff_With(EUnit) {
                            type = DIAMOND
                            control = this@StoneSystem::control
                            collect = this@StoneSystem::diamondPickup
                            dispose = this@StoneSystem::deleteUnit
                        }
                        ff_With(EAnimation) {
                            // Each diamond picks one of the two diamond timelines at random.
                            ff_WithAnimation(if (Random.nextBoolean()) diamondAnimId1 else diamondAnimId2)
                        }
                    }.index)
                }

                EMERALD -> {
                    entityIds.set(Entity.buildAndActivate {
                        ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA) }
                        ff_With(ETile) {
                            ff_Sprite(playTileSet.EMERALD_1)
                            ff_Position(x, y)
                        }
                        ff_With(EUnit) {
                            type = EMERALD
                            control = this@StoneSystem::control
                            collect = this@StoneSystem::emeraldPickup
                            dispose = this@StoneSystem::deleteUnit
                        }
                        ff_With(EAnimation) {
                            ff_WithAnimation(if (Random.nextBoolean()) emeraldAnimId1 else emeraldAnimId2)
                        }
                    }.index)
                }
                else -> {}
            }
            // Makes the lambda passed to also return Unit whatever the when evaluates to.
            Unit
        }
    }

    /**
     * The entity is found through its grid cell, so this must run before that cell is reassigned;
     * afterwards SpaceSystem fills the cell with SPACE.
     */
    override fun deleteUnit(x: Int, y: Int) {
        val entityId = FFContext.get(TileGrid, Components.PLAY_TILE_GRID).get(x, y)
        entityIds.clear(entityId)
        FFContext.delete(Entity, entityId)
        SpaceSystem.createUnit(x, y, SPACE)
    }

    /**
     * SPACE goes into the old cell first. Then the position is stepped in the given orientation,
     * and the grid cell at the new position gets this entity.
     */
    private fun move(
        tile: ETile,
        entityId: Int,
        orientation: Orientation
    ) {
        val tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)
        tile.ff_Position.also { pos ->
            SpaceSystem.createUnit(pos.x, pos.y, SPACE)
            GeomUtils.movePosition(pos, orientation)
            tileGrid.set(pos, entityId)
        }
    }

    /**
     * Plays the movement or landing sound for the unit's type; other types stay silent.
     */
    private fun play(unit: EUnit) {
        when (unit.type) {
            DIAMOND -> playDiamond()
            EMERALD -> playEmerald()
            ROCK -> playRock()
            else -> {
            }
        }
    }

    private fun playRock() {
        PlaySystem.playFX(
            if (Random.nextBoolean()) Init.Sounds.ROCK_1.soundInstId else Init.Sounds.ROCK_2.soundInstId,
            4
        )
    }

    private fun playDiamond() {
        // nextInt(0, 8) excludes 8, giving indexes 0..7 for the eight sounds; playEmerald uses the
        // same list with different trailing arguments.
        PlaySystem.playFX(sounds[Random.nextInt(0, 8)].soundInstId, 5, false, .9f)
    }

    private fun playEmerald() {
        PlaySystem.playFX(sounds[Random.nextInt(0, 8)].soundInstId, 6, false, .7f)
    }

    /**
     * Deletes every tracked entity and the four gem animations, then resets the ids so a later
     * load builds fresh ones.
     */
    override fun clearSystem() {
        FFContext.deleteAllQuietly(
            Entity,
            entityIds
        )
        entityIds.clear()
        FFContext.deleteQuietly(diamondAnimId1)
        FFContext.deleteQuietly(emeraldAnimId1)
        FFContext.deleteQuietly(diamondAnimId2)
        FFContext.deleteQuietly(emeraldAnimId2)
        diamondAnimId1 = NO_COMP_ID
        emeraldAnimId1 = NO_COMP_ID
        diamondAnimId2 = NO_COMP_ID
        emeraldAnimId2 = NO_COMP_ID

    }
}
