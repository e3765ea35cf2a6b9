/*
 * Runs explosions and lit bombs on the play tile grid. The two explosion methods clear cells
 * around a centre, skipping fire-resistant units, and record the cleared cells as x,y float pairs.
 * One animated tile entity then draws at all of those cells through its multiplier component. When
 * the animation ends, its callback deletes the entity and animation by name and refills the cells
 * with space or the target type. run must come before any explosion or bomb, since it caches the
 * tile grid the methods read with !!; clearSystem tears down whatever is still animating.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.entity.EMeta
import com.talvolio.firefly.entity.EMultiplier
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.physics.animation.Animation
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperties
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.unit.MDUnitSystem.Companion.UnitAspect
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.util.collection.DynFloatArray
import com.talvolio.util.geom.Position
import java.util.BitSet

object ExplosionSystem : MDUnitSystem {

    /**
     * Unit types that MDUnitSystem routes to this system; only the two active bomb types produce
     * anything in createUnit.
     */
    override val supportingTypes = arrayOf(
        MDUnitType.EXPLOSION,
        MDUnitType.EXPLOSION_FULL,
        MDUnitType.EXPLOSION_SMALL,

        MDUnitType.BOMB_ACTIVE,
        MDUnitType.BOMB_ACTIVE_FAST,
    )

    private var active = false
    /**
     * Holds the entity index of every explosion or bomb that is still animating; each bit is set
     * on build and cleared in that entity's end callback, so clearSystem only sees live ones.
     */
    private var entityIds = BitSet()

    /**
     * Null until run and again after clearSystem; every grid read below uses !!, so calling any
     * explosion outside that window throws.
     */
    private var tileGrid: TileGrid? = null

    override fun load(playState: PlayState) {
    }

    /**
     * Forwards to the Int overload with the position's coordinates and the same defaults.
     */
    fun bigExplosion(pos: Position, toType: MDUnitType = MDUnitType.SPACE, full: Boolean = false, toFull: Boolean = true, callback: () -> Unit = {}, withSound: Boolean = true) {
        bigExplosion(pos.x, pos.y, toType, full, toFull, callback, withSound)
    }
    /**
     * With toFull true every cleared cell becomes toType; with false the cleared cells become
     * space and only the centre gets toType. The full flag picks the longer EXPLOSION_2 timeline.
     */
    fun bigExplosion(x: Int, y: Int, toType: MDUnitType = MDUnitType.SPACE, full: Boolean = false, toFull: Boolean = true, callback: () -> Unit = {}, withSound: Boolean = true) {
        val playTileSet = PlaySystem.gameTileSet
        var unit: EUnit
        val positions = DynFloatArray()
        // Scans the 3x3 block around the centre, e.g. x=5,y=5 visits x 4..6 for y 4..6.
        for (yy in y - 1..y + 1) {
            for (xx in x - 1..x + 1) {
                unit = FFContext[tileGrid!![xx, yy], EUnit]
                // Fire resistant units are left untouched
                if (!unit.type.aspects.contains(UnitAspect.FIRE_RESISTANT)) {
                    unit.dispose(xx, yy)
                    // A plain bomb caught by an explosion that leaves space is relit as a fast
                    // bomb, so the blast chains into a later one.
                    if(unit.type == MDUnitType.BOMB && toType == MDUnitType.SPACE) {
                        createUnit(xx, yy, MDUnitType.BOMB_ACTIVE_FAST)
                    }
                    // Cells are stored flat, two floats each: clearing (4,4) then (5,4) gives
                    // [4,4,5,4], and the callback reads them back two at a time.
                    positions.add(xx.toFloat())
                    positions.add(yy.toFloat())
                }
            }
        }

        // The entity and its animation share this name, which is how the callback later finds and
        // deletes both.
        val expName = "Explosion_${x}_$y"
        entityIds.set(Entity.buildAndActivate {
            ff_With(EMeta) { ff_Name = expName }
            ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA) }
            ff_With(ETile)  {
                // A blast that turns cells into diamonds starts on the EXP_B sprite, any other on
                // EXP_A.
                ff_Sprite(if (toType == MDUnitType.DIAMOND) PlaySystem.gameTileSet.EXP_B_1 else PlaySystem.gameTileSet.EXP_A_1)
                ff_Position(x, y)
            }
            // The multiplier makes this single tile appear at each cleared cell.
            ff_With(EMultiplier) { ff_Positions = positions }

            ff_With(EUnit) { type = MDUnitType.EXPLOSION }

            ff_With(EAnimation) {
                ff_WithActiveAnimation(IntTimelineProperties) {
                    ff_Name = expName
                    ff_Timeline = if (full) playTileSet.EXPLOSION_2 else playTileSet.EXPLOSION_1
                    ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                    // The entity's index is read by name before the entity is deleted, then the
                    // bit is cleared so clearSystem no longer touches it.
                    ff_Callback = {
                        entityIds.clear(FFContext[Entity, expName].index)
                        FFContext.delete(Entity, expName)
                        FFContext.delete(Animation, expName)
                        val sys = MDUnitSystem.systemForType(toType)
                        val itr = positions.iterator()
                        if (toFull) {
                            // Each iteration consumes one x and one y from the pair list.
                            while (itr.hasNext()) {
                                sys.createUnit(itr.next(), itr.next(), toType)
                            }
                        } else {
                            while (itr.hasNext()) {
                                SpaceSystem.createUnit(itr.next(), itr.next(), MDUnitType.SPACE)
                            }
                            // The centre is written after the space fill, so it ends as toType.
                            sys.createUnit(x, y, toType)
                        }

                        callback()
                    }
                }
            }
        }.index)

        // Sound is optional here so chained blasts can stay silent.
        if (withSound) PlaySystem.playFX(Init.Sounds.EXPLOSION.soundInstId, 0)
    }

    /**
     * Forwards to the Int overload; the argument order fullTo then full matches it.
     */
    fun smallExplosion(pos: Position, toType: MDUnitType = MDUnitType.SPACE, fullTo: Boolean = false, full: Boolean = false) {
        smallExplosion(pos.x, pos.y, toType, fullTo, full)
    }

    /**
     * Clears a plus shape, the centre and its four direct neighbours; it takes no callback and
     * always plays the sound.
     */
    fun smallExplosion(x: Int, y: Int, toType: MDUnitType = MDUnitType.SPACE, fullTo: Boolean = false, full: Boolean = false) {
        val positions = DynFloatArray()
        // The centre is disposed without the fire-resistance check the four neighbours get.
        var unit = FFContext[tileGrid!![x, y], EUnit]
        unit.dispose(x, y)
        positions.add(x + 0f)
        positions.add(y + 0f)
        // Each neighbour is checked and recorded on its own, so at most five cells (ten floats)
        // are stored.
        unit = FFContext[tileGrid!![x + 1, y], EUnit]
        // Fire resistant units are left untouched
        if (!unit.type.aspects.contains(UnitAspect.FIRE_RESISTANT)) {
            unit.dispose(x + 1, y)
            positions.add(x + 1f)
            positions.add(y + 0f)
        }
        unit = FFContext[tileGrid!![x-1, y], EUnit]
        // Fire resistant units are left untouched
        if (!unit.type.aspects.contains(UnitAspect.FIRE_RESISTANT)) {
            unit.dispose(x-1, y)
            positions.add(x - 1f)
            positions.add(y + 0f)
        }
        unit = FFContext[tileGrid!![x, y+1], EUnit]
        // Fire resistant units are left untouched
        if (!unit.type.aspects.contains(UnitAspect.FIRE_RESISTANT)) {
            unit.dispose(x, y+1)
            positions.add(x + 0f)
            positions.add(y + 1f)
        }
        unit = FFContext[tileGrid!![x, y-1], EUnit]
        // Fire resistant units are left untouched
        if (!unit.type.aspects.contains(UnitAspect.FIRE_RESISTANT)) {
            unit.dispose(x, y-1)
            positions.add(x + 0f)
            positions.add(y - 1f)
        }

        val expName = "Explosion_${x}_$y"
        entityIds.set(Entity.buildAndActivate {
            ff_With(EMeta) { ff_Name = expName }
            ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA) }
            ff_With(ETile)  {
                ff_Sprite(if (toType == MDUnitType.DIAMOND) PlaySystem.gameTileSet.EXP_B_1 else PlaySystem.gameTileSet.EXP_A_1)
                ff_Position(x, y)
            }
            ff_With(EMultiplier) { ff_Positions = positions }

            ff_With(EUnit) { type = MDUnitType.EXPLOSION }

            ff_With(EAnimation) {
                ff_WithActiveAnimation(IntTimelineProperties) {
                    ff_Name = expName
                    // As in bigExplosion, full picks the longer timeline.
                    ff_Timeline = if (full) PlaySystem.gameTileSet.EXPLOSION_2 else PlaySystem.gameTileSet.EXPLOSION_1
                    ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                    ff_Callback = {
                        entityIds.clear(FFContext[Entity, expName].index)
                        FFContext.delete(Entity, expName)
                        FFContext.delete(Animation, expName)
                        val itr = positions.iterator()
                        if (fullTo) {
                            while (itr.hasNext()) {
                                MDUnitSystem.systemForType(toType).createUnit(itr.next(), itr.next(), toType)
                            }
                        } else {
                            while (itr.hasNext()) {
                                SpaceSystem.createUnit(itr.next(), itr.next(), MDUnitType.SPACE)
                            }
                            MDUnitSystem.systemForType(toType).createUnit(x, y, toType)
                        }
                    }
                }
            }
        }.index)

        PlaySystem.playFX(Init.Sounds.EXPLOSION.soundInstId, 0)
    }

    /**
     * Only flips the flag; the cached grid and tracked entities stay in place until clearSystem.
     */
    override fun stop() {
        active = false
    }
    override fun run() {
        // Caches the play grid that both explosion methods index into.
        tileGrid = FFContext[TileGrid, Components.PLAY_TILE_GRID]
        active = true
    }

    /**
     * Builds a lit bomb for the two active bomb types; every other type passed here is ignored.
     */
    override fun createUnit(x: Int, y: Int, unitType: MDUnitType) {
        val generalTileSet = FFContext[GeneralTileSet, Components.GENERAL_TILESET]
        if (unitType == MDUnitType.BOMB_ACTIVE || unitType == MDUnitType.BOMB_ACTIVE_FAST) {

            // Named per cell so the fuse callback can find its own entity and animation.
            val expName = "Bomb_${x}_$y"
            entityIds.set(Entity.buildAndActivate {
                ff_With(EMeta) { ff_Name = expName }
                ff_With(ETransform) { ff_View(Components.PLAY_VIEW_CAMERA) }
                ff_With(ETile)  {
                    ff_Sprite(generalTileSet.BOMB_2)
                    ff_Position(x, y)
                }

                // Both speeds are stored as BOMB_ACTIVE; only the timeline below differs.
                ff_With(EUnit) { type = MDUnitType.BOMB_ACTIVE }

                ff_With(EAnimation) {
                    ff_WithActiveAnimation(IntTimelineProperties) {
                        ff_Name = expName
                        // The timeline length sets the fuse time: BOMB for the normal bomb,
                        // BOMB_FAST otherwise.
                        ff_Timeline = if (unitType == MDUnitType.BOMB_ACTIVE) generalTileSet.BOMB else generalTileSet.BOMB_FAST
                        ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                        // When the fuse ends, the bomb is removed and its cell set to space, plain
                        // bombs in the 3x3 block are lit as fast bombs, then a big explosion goes
                        // off on the same centre.
                        ff_Callback = {
                            entityIds.clear(FFContext[Entity, expName].index)
                            FFContext.delete(Entity, expName)
                            FFContext.delete(Animation, expName)
                            SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
                            for (yy in y - 1..y + 1) {
                                for (xx in x - 1..x + 1) {
                                    if (PlayUtils.isOfType(xx, yy, MDUnitType.BOMB)) {
                                        // The idle bomb is removed through ItemsSystem before a
                                        // fast bomb is built on the same cell.
                                        ItemsSystem.deleteUnit(xx, yy)
                                        ExplosionSystem.createUnit(xx, yy, MDUnitType.BOMB_ACTIVE_FAST)
                                    }
                                }
                            }
                            ExplosionSystem.bigExplosion(x, y)
                        }
                    }
                }
            }.index)

            // The fuse sound plays once, when the bomb is lit.
            PlaySystem.playFX(Init.Sounds.BOMB_FUSE.soundInstId, 0)
        }
    }

    override fun deleteUnit(x: Int, y: Int) {
        // Deleting any unit of this system leaves space in its cell.
        SpaceSystem.createUnit(x, y, MDUnitType.SPACE)
    }

    override fun clearSystem() {
        active = false
        // Each explosion and bomb animation carries its entity's name; deleting it stops its callback.
        entityIds.stream().forEach { FFContext.deleteQuietly(Animation, FFContext[it, EMeta].ff_Name) }
        // Then every tracked entity is removed by index in one call.
        FFContext.deleteAllQuietly(Entity, entityIds)
        entityIds.clear()
        // Resets the grid, so run is needed again before the next explosion.
        tileGrid = null
    }
}
