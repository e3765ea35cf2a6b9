/*
 * Runs the cave exit, the four colored doors and the four portals during play. load builds a
 * looping sprite timeline for the exit and one for each portal, and starts a portal's timeline at
 * once when its opal has already been collected. It then registers a collect listener and a
 * per-frame exit check; clearSystem removes both and deletes every entity and timeline made here,
 * so load must come before createUnit. Each unit built by createUnit gets a hit callback that acts
 * only when NANO touches it: the exit wins the play once its targets are met, a door disappears if
 * its key is held, and a portal changes zone when at least one opal of its color is held.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayHeader
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import java.util.BitSet

object PassSystem : MDUnitSystem {

    /**
     * These are the nine unit types this system can build; createUnit throws IllegalStateException
     * for any other type.
     */
    override val supportingTypes: Array<MDUnitType> = arrayOf(
        MDUnitType.CAVE_OUT,

        MDUnitType.DOOR_BLU,
        MDUnitType.DOOR_GREEN,
        MDUnitType.DOOR_RED,
        MDUnitType.DOOR_WHITE,

        MDUnitType.PORTAL_BLU,
        MDUnitType.PORTAL_GREEN,
        MDUnitType.PORTAL_RED,
        MDUnitType.PORTAL_BLACK
    )

    /**
     * Stored once in a field so that clearSystem passes disposeListener the same function instance
     * that load passed to registerListener.
     */
    private val collectListener: (MDUnitType) -> Unit = { collect(it) }

    /**
     * Holds one bit per entity index: createUnit sets it, deleteUnit clears it, and clearSystem
     * deletes every marked entity in one call.
     */
    private val entityIds = BitSet()
    /**
     * Holds the CAVE_OUT entity id. It stays NO_COMP_ID until createUnit builds an exit, and while
     * it is unset outCtrl does nothing.
     */
    private var outId = NO_COMP_ID
    private var outAnimId = NO_COMP_ID
    private var portalBluAnimId = NO_COMP_ID
    private var portalGreenAnimId = NO_COMP_ID
    private var portalRedAnimId = NO_COMP_ID
    private var portalBlackAnimId = NO_COMP_ID

    /**
     * Latches true once the exit opens so outCtrl stops re-checking it; load sets it back to
     * false.
     */
    private var outOpen = false

    /**
     * Runs every frame through FFApp.UpdateEvent. For example, if a cave needs 12 diamonds and 0
     * emeralds, the exit opens on the first frame with 12 collected: both comparisons hold,
     * outOpen is set and the exit timeline starts. With 11 collected, nothing happens.
     */
    private fun outCtrl() {
        if (outId != NO_COMP_ID && !outOpen) {
            val unit = FFContext.get(outId, EUnit)
            if (unit.state != EUnit.MDUnitState.OPEN && PlaySystem.playState.collectedDiamonds >= PlaySystem.playState.cave.neededDiamonds && PlaySystem.playState.collectedEmeralds >= PlaySystem.playState.cave.neededEmeralds) {
                outOpen = true
                FFContext.activate(outAnimId)
            }
        }
    }

    override fun load(playState: PlayState) {
        val generalTileSet: GeneralTileSet = FFContext.get(GeneralTileSet, Components.GENERAL_TILESET)
        val playTileSet: GameTileSet = PlaySystem.gameTileSet

        // Each timeline loops ETile.Property.SPRITE_REFERENCE. They are only built here, so the
        // exit animates only after outCtrl activates it. A portal animates only after its opal is
        // collected, either before load or later through collect.
        outAnimId = IntTimelineProperties.build {
            ff_Name = "OUT"
            ff_Timeline = playTileSet.OUT
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }

        portalBluAnimId = IntTimelineProperties.build {
            ff_Name = "PORTAL_BLU_ANIM"
            ff_Timeline = generalTileSet.PORTAL_BLU_ANIM
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }
        if (playState.collectedOpalBlu > 0) FFContext.activate(portalBluAnimId)

        portalGreenAnimId = IntTimelineProperties.build {
            ff_Name = "PORTAL_GREEN_ANIM"
            ff_Timeline = generalTileSet.PORTAL_GREEN_ANIM
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }
        if (playState.collectedOpalGreen > 0) FFContext.activate(portalGreenAnimId)

        portalRedAnimId = IntTimelineProperties.build {
            ff_Name = "PORTAL_RED_ANIM"
            ff_Timeline = generalTileSet.PORTAL_RED_ANIM
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }
        if (playState.collectedOpalRed > 0) FFContext.activate(portalRedAnimId)

        portalBlackAnimId = IntTimelineProperties.build {
            ff_Name = "PORTAL_BLACK_ANIM"
            ff_Timeline = generalTileSet.PORTAL_BLACK_ANIM
            ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
            ff_Looping = true
        }
        if (playState.collectedOpalBlack > 0) FFContext.activate(portalBlackAnimId)

        // The same references are handed to disposeListener in clearSystem.
        FFContext.registerListener(PlaySystem.CollectEvent, collectListener)
        FFContext.registerListener(FFApp.UpdateEvent, this::outCtrl)

        // Set last, so each newly loaded cave starts with its exit closed.
        outOpen = false
    }

    override fun run() {
        // no need for run
    }

    override fun stop() {
        // no need for stop
    }

    /**
     * Receives each collected item type. An opal starts the matching portal timeline, and every
     * other type is ignored.
     */
    private fun collect(item: MDUnitType) {
        val activateId = when (item) {
            MDUnitType.OPAL_BLU   -> portalBluAnimId
            MDUnitType.OPAL_GREEN -> portalGreenAnimId
            MDUnitType.OPAL_RED   -> portalRedAnimId
            MDUnitType.OPAL_BLACK -> portalBlackAnimId
            else -> NO_COMP_ID
        }
        if (activateId != NO_COMP_ID) FFContext.activate(activateId)
    }

    /**
     * Builds one tile entity at grid cell x,y. CAVE_OUT is drawn as SOLID_WALL until its timeline
     * is activated. Doors get no EAnimation, so their sprites never change.
     */
    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        val generalTileSet: GeneralTileSet = FFContext.get(GeneralTileSet, Components.GENERAL_TILESET)
        val playTileSet: GameTileSet = PlaySystem.gameTileSet

        val sprite = when (unitType) {
            MDUnitType.CAVE_OUT     -> playTileSet.SOLID_WALL
            MDUnitType.DOOR_BLU     -> generalTileSet.DOOR_BLU
            MDUnitType.DOOR_GREEN   -> generalTileSet.DOOR_GREEN
            MDUnitType.DOOR_RED     -> generalTileSet.DOOR_RED
            MDUnitType.DOOR_WHITE   -> generalTileSet.DOOR_WHITE
            MDUnitType.PORTAL_BLU   -> generalTileSet.PORTAL_BLU
            MDUnitType.PORTAL_GREEN -> generalTileSet.PORTAL_GREEN
            MDUnitType.PORTAL_RED   -> generalTileSet.PORTAL_RED
            MDUnitType.PORTAL_BLACK -> generalTileSet.PORTAL_DARK_GRAY
            else -> throw IllegalStateException()
        }

        val animationId = when (unitType) {
            MDUnitType.CAVE_OUT             -> outAnimId
            MDUnitType.PORTAL_BLU   -> portalBluAnimId
            MDUnitType.PORTAL_GREEN -> portalGreenAnimId
            MDUnitType.PORTAL_RED   -> portalRedAnimId
            MDUnitType.PORTAL_BLACK -> portalBlackAnimId
            else                            -> NO_COMP_ID
        }

        val id = Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.PLAY_VIEW_CAMERA)
            }
            ff_With(ETile) {
                ff_Sprite(sprite)
                ff_Position(x, y)
            }
            ff_With(EUnit) {
                type = unitType
                hit = { self, other -> hitAction(self, other) }
                dispose = { tileX, tileY -> deleteUnit(tileX, tileY) }
            }
            if (animationId != NO_COMP_ID) {
                ff_With(EAnimation) {
                    ff_WithAnimation(animationId)
                }
            }
        }
        // The entity is marked here so that clearSystem can delete it later.
        entityIds[id.index] = true

        // outId keeps only the most recently built CAVE_OUT, so outCtrl checks only that one.
        if (unitType == MDUnitType.CAVE_OUT) outId = id
    }

    /**
     * Looks up the entity in the play tile grid, unmarks it, deletes it and creates a SPACE unit
     * in the same cell, so the cell still holds a unit afterwards.
     */
    override fun deleteUnit(x: Int, y: Int) {
        val entityId = FFContext.get(TileGrid, Components.PLAY_TILE_GRID).get(x, y)
        entityIds[entityId] = false
        FFContext.delete(Entity, entityId)
        SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
    }
    private fun hitAction(self: Int, other: Int) {
        // Collisions from any unit other than NANO are ignored.
        if (FFContext.get(other, EUnit).type != MDUnitType.NANO) return

        val unit = FFContext.get(self, EUnit)
        when (unit.type) {

            // The order of the steps matters. deleteUnit first fills the exit cell with SPACE, the
            // nano's old cell also becomes SPACE, and then the grid cell at the exit is
            // overwritten with the nano id so the nano stands on the exit when winPlay runs.
            MDUnitType.CAVE_OUT -> {
                if (outOpen) {
                    val exitPos = FFContext.get(self, ETile).ff_Position
                    val nanoPos = FFContext.get(other, ETile).ff_Position
                    deleteUnit(exitPos)
                    SpaceSystem.createUnit(nanoPos, MDUnitType.SPACE)
                    FFContext.get(TileGrid, Components.PLAY_TILE_GRID).set(exitPos.x, exitPos.y, other)
                    PlaySystem.winPlay()
                }
            }

            MDUnitType.DOOR_BLU,
            MDUnitType.DOOR_GREEN,
            MDUnitType.DOOR_RED,
            MDUnitType.DOOR_WHITE -> {
                openDoor(self, unit)
            }

            // Each portal works only once at least one opal of its color is held, which is the
            // same rule that starts its animation.
            MDUnitType.PORTAL_BLU   -> {
                if (PlaySystem.playState.collectedOpalBlu > 0) changeZone(self, other)
            }
            MDUnitType.PORTAL_GREEN -> {
                if (PlaySystem.playState.collectedOpalGreen > 0) changeZone(self, other)
            }
            MDUnitType.PORTAL_RED   -> {
                if (PlaySystem.playState.collectedOpalRed > 0) changeZone(self, other)
            }
            MDUnitType.PORTAL_BLACK -> {
                if (PlaySystem.playState.collectedOpalBlack > 0) changeZone(self, other)
            }

            else -> {}
        }
    }

    /**
     * Finds the zone portal whose fromX and fromY match this tile, and does nothing if there is
     * none. When one matches, it plays the portal sound and starts NanoSystem.portalIn. The
     * callback writes the portal id back into its grid cell and then calls PlaySystem.changeZone.
     */
    private fun changeZone(portalId: Int, nanoId: Int) {
        val position = FFContext.get(portalId, ETile).ff_Position
        val portals = PlaySystem.playState.currentZone.zone.portals
        val portal = portals.firstOrNull { it.fromX == position.x && it.fromY == position.y }
        if (portal != null) {
            PlaySystem.playFX(Init.Sounds.PORTAL_IN.soundInstId)
            NanoSystem.portalIn(position) {
                FFContext.get(TileGrid, Components.PLAY_TILE_GRID).set(position, portalId)
                PlaySystem.changeZone(portal)
            }
        }
    }

    /**
     * Each key is a boolean flag. An opened door is removed through deleteUnit, which leaves SPACE
     * in its cell, adds the cave's doorUnlockScore, sets keysChanged on the header and plays the
     * door sound. Without the key, nothing happens.
     */
    private fun openDoor(entityId: Int, unit: EUnit) {
        val open = when (unit.type) {
            MDUnitType.DOOR_BLU   -> PlaySystem.playState.collectedKeyBlu
            MDUnitType.DOOR_GREEN -> PlaySystem.playState.collectedKeyGreen
            MDUnitType.DOOR_RED   -> PlaySystem.playState.collectedKeyRed
            MDUnitType.DOOR_WHITE -> PlaySystem.playState.collectedKeyWhite
            else -> false
        }

        if (open) {
            deleteUnit(FFContext.get(entityId, ETile).ff_Position)
            PlayHeader.addScore(PlaySystem.playState.cave.doorUnlockScore)
            PlayHeader.keysChanged = true
            PlaySystem.playFX(Init.Sounds.OPEN_DOOR.soundInstId)
        }
    }

    /**
     * Disposes both listeners, deletes all marked entities and the five timelines, and resets
     * every id to NO_COMP_ID. This leaves outCtrl and collect with nothing to act on until the
     * next load.
     */
    override fun clearSystem() {
        FFContext.disposeListener(FFApp.UpdateEvent, this::outCtrl)
        FFContext.disposeListener(PlaySystem.CollectEvent, collectListener)
        FFContext.deleteAllQuietly(Entity, entityIds)
        entityIds.clear()
        FFContext.deleteQuietly(outAnimId)
        FFContext.deleteQuietly(portalBluAnimId)
        FFContext.deleteQuietly(portalGreenAnimId)
        FFContext.deleteQuietly(portalRedAnimId)
        FFContext.deleteQuietly(portalBlackAnimId)

        outId = NO_COMP_ID
        outAnimId = NO_COMP_ID
        portalBluAnimId = NO_COMP_ID
        portalGreenAnimId = NO_COMP_ID
        portalRedAnimId = NO_COMP_ID
        portalBlackAnimId = NO_COMP_ID
    }
}
