// Stand-in for the engine's property references: a typed property of one entity component type, which animations read
// and write on every entity they drive.
package com.talvolio.firefly.entity.property

import com.talvolio.firefly.entity.EComponent
import com.talvolio.firefly.entity.EComponentType
import com.talvolio.firefly.entity.Entity

class IntPropertyRef<C : EComponent>(
    private val type: EComponentType<C>,
    private val getter: (C) -> Int,
    private val setter: (C, Int) -> Unit
) {
    @Suppress("UNCHECKED_CAST")
    private fun of(entityIndex: Int): C? = (Entity.find(entityIndex) as? Entity)?.component(type) as C?

    fun get(entityIndex: Int): Int? = of(entityIndex)?.let(getter)
    fun set(entityIndex: Int, value: Int) { of(entityIndex)?.let { setter(it, value) } }
}

class FloatPropertyRef<C : EComponent>(
    private val type: EComponentType<C>,
    private val getter: (C) -> Float,
    private val setter: (C, Float) -> Unit
) {
    @Suppress("UNCHECKED_CAST")
    private fun of(entityIndex: Int): C? = (Entity.find(entityIndex) as? Entity)?.component(type) as C?

    fun get(entityIndex: Int): Float? = of(entityIndex)?.let(getter)
    fun set(entityIndex: Int, value: Float) { of(entityIndex)?.let { setter(it, value) } }
}
