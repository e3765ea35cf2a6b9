// Stand-in for the engine's transform component: the entity's view, its world position (top-left anchored, y down),
// its scale (multiplying the drawn size) and its pivot (the fraction of the drawn size the position points at).
// The position is one stable PositionF, mutated in place by callers and animations.
package com.talvolio.firefly.graphics

import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.component.CompNameId
import com.talvolio.firefly.entity.EComponent
import com.talvolio.firefly.entity.EComponentType
import com.talvolio.firefly.entity.property.FloatPropertyRef
import com.talvolio.util.geom.PositionF

class ETransform : EComponent() {

    internal val view = ViewRef()
    val ff_Position = PositionF(0f, 0f)
    internal var scaleX = 1f
    internal var scaleY = 1f
    internal var pivotX = 0f
    internal var pivotY = 0f

    fun ff_View(name: CompNameId) = view.set(name.name)
    fun ff_View(id: Int) = view.set(id)
    fun ff_View(id: CompId) = view.set(id.index)

    fun ff_Scale(x: Float, y: Float) {
        scaleX = x
        scaleY = y
    }

    fun ff_Scale(x: Int, y: Int) = ff_Scale(x.toFloat(), y.toFloat())

    fun ff_Pivot(x: Float, y: Float) {
        pivotX = x
        pivotY = y
    }

    object Property {
        val POSITION_X = FloatPropertyRef(ETransform, { it.ff_Position.x }, { c, v -> c.ff_Position.x = v })
        val POSITION_Y = FloatPropertyRef(ETransform, { it.ff_Position.y }, { c, v -> c.ff_Position.y = v })
        val SCALE_X = FloatPropertyRef(ETransform, { it.scaleX }, { c, v -> c.scaleX = v })
        val SCALE_Y = FloatPropertyRef(ETransform, { it.scaleY }, { c, v -> c.scaleY = v })
    }

    companion object : EComponentType<ETransform>() {
        override fun createEmpty() = ETransform()
    }
}
