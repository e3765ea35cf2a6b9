package com.talvolio.microdash.unit

import com.talvolio.firefly.entity.EComponent
import com.talvolio.firefly.entity.EComponentType
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.util.geom.Direction

/**
 * The unit data of one play entity. Cells that share one entity (space, sand, walls) share it.
 * reset restores the defaults, so a reused component starts as an idle SPACE unit with no-op
 * control and hit, no pickup, and a dispose that asks the owner of the cell to delete it.
 */
class EUnit : EComponent() {

    var type = MDUnitType.SPACE
    var state = MDUnitState.IDLE
    var direction = Direction.NONE
    // The tick this unit last ran in, so it runs once per pass.
    var processIndicator = -1
    var control: (Int, EUnit) -> Unit = NO_CONTROL
    var hit: (Int, Int) -> Unit = NO_HIT
    var collect: (Int, Int) -> Boolean = NO_COLLECT
    var dispose: (Int, Int) -> Unit = DEFAULT_DISPOSE

    override fun reset() {
        type = MDUnitType.SPACE
        state = MDUnitState.IDLE
        direction = Direction.NONE
        processIndicator = -1
        control = NO_CONTROL
        hit = NO_HIT
        collect = NO_COLLECT
        dispose = DEFAULT_DISPOSE
    }

    enum class MDUnitState {
        IDLE,
        WALKING,
        INIT_WALK,
        BLINKING,
        WIGGLE,
        WAITING,
        ENTERING,
        APPEARING,
        DIE,
        DEAD,
        LEAVE,
        FALLING,
        GREPPED,
        OPEN,
    }

    companion object : EComponentType<EUnit>() {

        private val NO_CONTROL: (Int, EUnit) -> Unit = { _, _ -> }
        private val NO_HIT: (Int, Int) -> Unit = { _, _ -> }
        private val NO_COLLECT: (Int, Int) -> Boolean = { _, _ -> false }
        // Units whose system sets no dispose (walls, bombs) are deleted by the system that owns
        // the unit in that cell.
        private val DEFAULT_DISPOSE: (Int, Int) -> Unit = { x, y ->
            MDUnitSystem.systemForEntity(PlayUtils.getEntityId(x, y)).deleteUnit(x, y)
        }

        override fun createEmpty() = EUnit()
    }
}
