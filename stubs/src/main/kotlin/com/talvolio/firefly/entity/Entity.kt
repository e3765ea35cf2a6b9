// Stand-in for the engine's entity: an indexed system component holding entity components by their type key.
// Activation, deactivation and deletion are handed on to the components.
package com.talvolio.firefly.entity

import com.talvolio.firefly.component.ComponentRegistry
import com.talvolio.firefly.component.ComponentType
import com.talvolio.firefly.component.SystemComponent

class Entity : SystemComponent() {

    private val components = LinkedHashMap<ComponentType<*>, EComponent>()

    @Suppress("UNCHECKED_CAST")
    fun <C : EComponent> ff_With(type: EComponentType<C>, config: C.() -> Unit): C {
        val added = !components.containsKey(type)
        val c = components.getOrPut(type) { type.createEmpty() } as C
        c.attach(this)
        config(c)
        if (added && isActive) c.onActivate(this)
        return c
    }

    fun component(type: ComponentType<*>): EComponent? = components[type]
    fun has(type: ComponentType<*>) = components.containsKey(type)

    override fun onActivate() = components.values.toList().forEach { it.onActivate(this) }
    override fun onDeactivate() = components.values.toList().forEach { it.onDeactivate(this) }
    override fun onDelete() = components.values.toList().forEach { it.onDelete(this) }

    companion object : ComponentRegistry<Entity>() {
        override fun newComponent() = Entity()

        /** Active entities holding a component of the given type, in index order. */
        fun withComponent(type: ComponentType<*>): List<Entity> =
            all().filter { it.isActive && (it as Entity).has(type) }.map { it as Entity }
    }
}
