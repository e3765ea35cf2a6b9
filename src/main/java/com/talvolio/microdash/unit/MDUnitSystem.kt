/*
 * Registers unit systems, sends unit-type and entity lookups to the system that owns a type, and
 * defines the unit types with their aspect sets. Implementations call register. After that, the
 * companion's loadAll, runAll, stopAll and clearAll pass each lifecycle call on to every
 * registered system. Routing by type uses a table indexed by MDUnitType ordinal, which register
 * fills from supportingTypes, so systemForType and systemForEntity only succeed for types that
 * some registered system has listed. Level codes become types through unitTypeForCode, and each
 * type carries an Aspects set built from UnitAspect values through the shared MD_UNIT_ASPECTS.
 */
package com.talvolio.microdash.unit

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.system.FFSystem
import com.talvolio.microdash.world.PlayState
import com.talvolio.util.aspect.Aspect
import com.talvolio.util.aspect.AspectType
import com.talvolio.util.aspect.Aspects
import com.talvolio.util.aspect.IndexedAspectType
import com.talvolio.util.collection.DynArray
import com.talvolio.util.geom.Position

/**
 * Each implementation owns the unit types it reports in supportingTypes, and the companion
 * routes per-type calls to it.
 */
interface MDUnitSystem: FFSystem {
    
    
    /**
     * register reads this array once, when the system is registered, so types that show up in it
     * later are never routed to this system.
     */
    val supportingTypes: Array<MDUnitType>
    
    /**
     * loadAll calls this on each registered system with the same PlayState, and stopAll and runAll
     * pass on stop and run the same way.
     */
    fun load(playState: PlayState)
    fun stop()
    fun run()
    
    fun createUnit(pos: Position, unitType: MDUnitType) = createUnit(pos.x, pos.y, unitType)
    /**
     * toInt truncates the Float coordinates toward zero before they reach the Int overload, so
     * 3.9f becomes 3 and -0.5f becomes 0.
     */
    fun createUnit(x: Float, y: Float, unitType: MDUnitType) = createUnit(x.toInt(), y.toInt(), unitType)
    /**
     * Implementations must supply this createUnit, since the Position and Float overloads both end
     * up here.
     */
    fun createUnit(x: Int, y: Int, unitType: MDUnitType)
    
    fun deleteUnit(pos: Position) = deleteUnit(pos.x, pos.y)
    /**
     * Takes integer cell coordinates, and the Position overload passes pos.x and pos.y straight
     * through without conversion.
     */
    fun deleteUnit(x: Int, y: Int)
    
    companion object {
        
        // Every UnitAspect constant and every MDUnitType aspect set is created through this one
        // index, so all of them belong to the same aspect type and can be combined.
        private val MD_UNIT_ASPECTS = IndexedAspectType("MD_UNIT_ASPECTS") 
        
        // Routing table indexed by MDUnitType ordinal. A slot stays null until a registered system
        // lists that type, and the last system to list a type owns it.
        private val mdUnitSystemsOfType = DynArray(50, 20) { arrayOfNulls<MDUnitSystem>(it) }
        // List that the lifecycle methods walk. A system is added once per register call, even if
        // it owns no types, so registering it twice means it gets every lifecycle call twice.
        private val mdUnitSystems = DynArray(50, 20) { arrayOfNulls<MDUnitSystem>(it) }
        
        
        fun loadAll(playState: PlayState) {
            mdUnitSystems.forEach { 
                it.load(playState)
            }
        }
        
        fun stopAll() {
            mdUnitSystems.forEach {
                it.stop()
            }
        }
        
        fun runAll() {
            mdUnitSystems.forEach {
                it.run()
            }
        }
        
        // clearSystem is not declared in this interface, so it comes from FFSystem. Like the other
        // lifecycle methods, it reaches every registered system whatever types that system owns.
        fun clearAll() {
            mdUnitSystems.forEach {
                it.clearSystem()
            }
        }
        
        // Suppose system A lists ROCK and DIAMOND and system B later lists ROCK. Then ROCK routes
        // to B and DIAMOND to A, yet A and B both still get load, run, stop and clearSystem.
        fun register(system: MDUnitSystem) {
            system.supportingTypes.forEach {
                mdUnitSystemsOfType[it.ordinal] = system
            }
            
            mdUnitSystems.add(system)
        }
        
        // Reads the unit type that FFContext stores for the entity under EUnit and routes it
        // through systemForType, so it throws in the same way for a type nobody owns.
        fun systemForEntity(entityId: Int): MDUnitSystem {
            return systemForType(FFContext.get(entityId, EUnit).type)
        }
        
        // Throws for any type that no registered system listed in supportingTypes.
        fun systemForType(unitType: MDUnitType): MDUnitSystem {
            return mdUnitSystemsOfType[unitType.ordinal] 
                ?: throw Exception("No MDUnitSystem found for type: $unitType")
        }
        
        // Searches all entries in turn and matches the code exactly, with case counted, so "bd"
        // gives BUG_DOWN and "Bd" gives BUTTERFLY_DOWN. No two entries share a code, and an
        // unknown code makes !! throw a NullPointerException.
        fun unitTypeForCode(code: String): MDUnitType {
            return MDUnitType.values().find { it.code == code }!!
        }
        
        // Builds an Aspects set in MD_UNIT_ASPECTS from the given constants. With no arguments it
        // returns an empty set, which is what NANO uses.
        fun ofAspects(vararg aspects: UnitAspect): Aspects {
            return MD_UNIT_ASPECTS.createAspects(*aspects)
        }
        
        // Each constant wraps an Aspect created in MD_UNIT_ASPECTS and passes aspectIndex,
        // aspectName and aspectType on to it. The enum can therefore stand in for an Aspect while
        // keeping the index that the aspect type assigned.
        enum class UnitAspect(private val aspect: Aspect ) : Aspect {
            EMPTY(MD_UNIT_ASPECTS.createAspect("EMPTY")),
            WALKABLE(MD_UNIT_ASPECTS.createAspect("WALKABLE")),
            SEMI_WALKABLE(MD_UNIT_ASPECTS.createAspect("SEMI_WALKABLE")),
            SOLID(MD_UNIT_ASPECTS.createAspect("SOLID")),
            PICK_ABLE(MD_UNIT_ASPECTS.createAspect("PICK_ABLE")),
            PUSH_ABLE(MD_UNIT_ASPECTS.createAspect("PUSH_ABLE")),
            ENEMY(MD_UNIT_ASPECTS.createAspect("ENEMY")),
            HEAT(MD_UNIT_ASPECTS.createAspect("HEAT")),
            TOXIC(MD_UNIT_ASPECTS.createAspect("TOXIC")),
            FIRE_RESISTANT(MD_UNIT_ASPECTS.createAspect("FIRE_RESISTANT")),
            SLIPPERY(MD_UNIT_ASPECTS.createAspect("SLIPPERY")),
            BALK(MD_UNIT_ASPECTS.createAspect("BALK")),;
            
            override val aspectIndex: Int
                get() = aspect.aspectIndex
            override val aspectName: String
                get() = aspect.aspectName
            override val aspectType: AspectType
                get() = aspect.aspectType
        }
        
        // Each entry pairs a level code with its aspect set. When aspects is left out, as for
        // AMOEBA, the default builds a fresh empty set, the same as NANO's explicit ofAspects().
        // The ordinal is also the entry's slot in the routing table, so a type needs an owning
        // system before systemForType is asked for it.
        enum class MDUnitType(val code: String, val aspects: Aspects = MD_UNIT_ASPECTS.createAspects()) {
            /**
             * SPACE is EMPTY and WALKABLE, and the two decorated variants below add only
             * FIRE_RESISTANT.
             */
            SPACE(".", 
                    ofAspects(UnitAspect.EMPTY, UnitAspect.WALKABLE)),
            SPACE_DECO_SOLID_WALL(".W", 
                    ofAspects(UnitAspect.EMPTY, UnitAspect.WALKABLE, UnitAspect.FIRE_RESISTANT)),
            SPACE_DECO_WALL(".w", 
                    ofAspects(UnitAspect.EMPTY, UnitAspect.WALKABLE, UnitAspect.FIRE_RESISTANT)),
            NANO("N", ofAspects()),
            
            CAVE_IN("In", 
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT)),
            CAVE_OUT("Ex", 
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PUSH_ABLE)),
            
            EXPLOSION("-", 
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT)),
            EXPLOSION_FULL("&", 
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT)),
            EXPLOSION_SMALL("+", 
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT)),
            
            SAND1("s", 
                    ofAspects(UnitAspect.WALKABLE)),
            SAND2("S",
                    ofAspects(UnitAspect.WALKABLE)),
            
            /**
             * WALL and MAGIC_WALL are only SLIPPERY and not SOLID, while SOLID_WALL is SOLID and
             * FIRE_RESISTANT.
             */
            WALL("w",
                    ofAspects(UnitAspect.SLIPPERY)),
            SOLID_WALL("W",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT)),
            MAGIC_WALL("M",
                    ofAspects(UnitAspect.SLIPPERY)),
            
            ROCK("R",
                    ofAspects(UnitAspect.SLIPPERY, UnitAspect.PUSH_ABLE)),
            DIAMOND("D",
                    ofAspects(UnitAspect.SLIPPERY, UnitAspect.PICK_ABLE)),
            EMERALD("E",
                    ofAspects(UnitAspect.SLIPPERY, UnitAspect.PICK_ABLE)),
            OPAL_BLU("Ob",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PICK_ABLE)),
            OPAL_RED("Or",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PICK_ABLE)),
            OPAL_GREEN("Og",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PICK_ABLE)),
            OPAL_BLACK("Od",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PICK_ABLE)),
            
            /**
             * The four directions of each creature share one aspect set, so direction is held only
             * by the type itself. Bugs are BALK, while spiders, ghosts, butterflies and fireflies
             * are ENEMY.
             */
            BUG_UP("bu",
                    ofAspects(UnitAspect.BALK)),
            BUG_DOWN("bd",
                    ofAspects(UnitAspect.BALK)),
            BUG_LEFT("bl",
                    ofAspects(UnitAspect.BALK)),
            BUG_RIGHT("br",
                    ofAspects(UnitAspect.BALK)),
            
            SPIDER_UP("Su",
                    ofAspects(UnitAspect.ENEMY)),
            SPIDER_DOWN("Sd",
                    ofAspects(UnitAspect.ENEMY)),
            SPIDER_LEFT("Sl",
                    ofAspects(UnitAspect.ENEMY)),
            SPIDER_RIGHT("Sr",
                    ofAspects(UnitAspect.ENEMY)),
            
            GHOST_UP("Gu",
                    ofAspects(UnitAspect.ENEMY)),
            GHOST_DOWN("Gd",
                    ofAspects(UnitAspect.ENEMY)),
            GHOST_LEFT("Gl",
                    ofAspects(UnitAspect.ENEMY)),
            GHOST_RIGHT("Gr",
                    ofAspects(UnitAspect.ENEMY)),
            
            BUTTERFLY_UP("Bu",
                    ofAspects(UnitAspect.ENEMY)),
            BUTTERFLY_DOWN("Bd",
                    ofAspects(UnitAspect.ENEMY)),
            BUTTERFLY_LEFT("Bl",
                    ofAspects(UnitAspect.ENEMY)),
            BUTTERFLY_RIGHT("Br",
                    ofAspects(UnitAspect.ENEMY)),
            
            FIREFLY_UP("Fu",
                    ofAspects(UnitAspect.ENEMY)),
            FIREFLY_DOWN("Fd",
                    ofAspects(UnitAspect.ENEMY)),
            FIREFLY_LEFT("Fl",
                    ofAspects(UnitAspect.ENEMY)),
            FIREFLY_RIGHT("Fr",
                    ofAspects(UnitAspect.ENEMY)),
            
            /**
             * Arrows put SOLID together with WALKABLE and SEMI_WALKABLE in one set, so a check for
             * any of these three aspects matches them.
             */
            ARROW_EAST("AE",
                    ofAspects(UnitAspect.SOLID, UnitAspect.WALKABLE, UnitAspect.SEMI_WALKABLE, UnitAspect.FIRE_RESISTANT)),
            ARROW_WEST("AW",
                    ofAspects(UnitAspect.SOLID, UnitAspect.WALKABLE, UnitAspect.SEMI_WALKABLE, UnitAspect.FIRE_RESISTANT)),
            ARROW_NORTH("AN",
                    ofAspects(UnitAspect.SOLID, UnitAspect.WALKABLE, UnitAspect.SEMI_WALKABLE, UnitAspect.FIRE_RESISTANT)),
            ARROW_SOUTH("AS",
                    ofAspects(UnitAspect.SOLID, UnitAspect.WALKABLE, UnitAspect.SEMI_WALKABLE, UnitAspect.FIRE_RESISTANT)),
            
            LAVA("La",
                    ofAspects(UnitAspect.HEAT)),
            LAVA_DROP("Ld",
                    ofAspects(UnitAspect.HEAT)),
            
            AMOEBA("A"),
            
            SLIME("SS",
                    ofAspects(UnitAspect.TOXIC)),
            SLIME_DROP("Ss",
                    ofAspects(UnitAspect.TOXIC)),
            
            /**
             * BOMB is PICK_ABLE, while both active bombs have PUSH_ABLE in its place and add
             * FIRE_RESISTANT.
             */
            BOMB("bo",
                    ofAspects(UnitAspect.SOLID, UnitAspect.PICK_ABLE)),
            BOMB_ACTIVE("ba",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PUSH_ABLE)),
            BOMB_ACTIVE_FAST("bf",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PUSH_ABLE)),
            
            /**
             * Keys are SOLID and PICK_ABLE, while the doors and portals of each colour share the
             * SOLID, FIRE_RESISTANT and PUSH_ABLE set.
             */
            KEY_BLU("Kb",
                    ofAspects(UnitAspect.SOLID, UnitAspect.PICK_ABLE)),
            KEY_RED("Kr",
                    ofAspects(UnitAspect.SOLID, UnitAspect.PICK_ABLE)),
            KEY_GREEN("Kg",
                    ofAspects(UnitAspect.SOLID, UnitAspect.PICK_ABLE)),
            KEY_WHITE("Kw",
                    ofAspects(UnitAspect.SOLID, UnitAspect.PICK_ABLE)),
            
            DOOR_BLU("Db",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PUSH_ABLE)),
            DOOR_RED("Dr",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PUSH_ABLE)),
            DOOR_GREEN("Dg",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PUSH_ABLE)),
            DOOR_WHITE("Dw",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PUSH_ABLE)),
            
            PORTAL_BLU("Pb",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PUSH_ABLE)),
            PORTAL_RED("Pr",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PUSH_ABLE)),
            PORTAL_GREEN("Pg",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PUSH_ABLE)),
            PORTAL_BLACK("Pd",
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT, UnitAspect.PUSH_ABLE)),
            
            SPECIAL_ITEM_SAND("_s",
                    ofAspects(UnitAspect.WALKABLE)),
            SPECIAL_ITEM_WALL_LEFT("wl",                    
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT)),
            SPECIAL_ITEM_WALL_RIGHT("wr",                  
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT)),
            SPECIAL_ITEM_WALL_H("wh",                   
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT)),
            SPECIAL_ITEM_WALL_NORTH("wn",               
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT)),
            SPECIAL_ITEM_WALL_SOUTH("ws",              
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT)),
            SPECIAL_ITEM_WALL_V("wv",                     
                    ofAspects(UnitAspect.SOLID, UnitAspect.FIRE_RESISTANT)),
            SPECIAL_ITEM_FRUIT("_f",
                    ofAspects(UnitAspect.PICK_ABLE)),
            /**
             * SPECIAL_ITEM_ENEMY is the only entry that puts ENEMY together with both HEAT and
             * TOXIC.
             */
            SPECIAL_ITEM_ENEMY("_e",
                    ofAspects( UnitAspect.ENEMY, UnitAspect.HEAT, UnitAspect.TOXIC)),
            SPECIAL_ITEM_TREASURE("_t",
                    ofAspects(UnitAspect.PICK_ABLE)),
            /**
             * This code has three characters while every other code has one or two, so codes are
             * not all the same length.
             */
            SPECIAL_ITEM_BIG_DIAMOND("_bd",
                    ofAspects(UnitAspect.PICK_ABLE)),
        }
    }
}
