// Stand-in for the engine's property references: a typed property of one entity component type, which animations read
// and write on every entity they drive.
package com.talvolio.firefly.entity.property

import com.talvolio.firefly.entity.EComponent
import com.talvolio.firefly.entity.EComponentType
import com.talvolio.firefly.entity.Entity

class PropertyRef<C : EComponent, V>(
    private val type: EComponentType<C>,
    private val getter: (C) -> V,
    private val setter: (C, V) -> Unit
) {
    @Suppress("UNCHECKED_CAST")
    private fun of(entityIndex: Int): C? = (Entity.find(entityIndex) as? Entity)?.component(type) as C?

    fun get(entityIndex: Int): V? = of(entityIndex)?.let(getter)
    fun set(entityIndex: Int, value: V) { of(entityIndex)?.let { setter(it, value) } }
}

typealias IntPropertyRef<C> = PropertyRef<C, Int>
typealias FloatPropertyRef<C> = PropertyRef<C, Float>
