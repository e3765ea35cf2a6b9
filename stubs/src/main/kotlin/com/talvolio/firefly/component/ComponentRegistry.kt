// Stand-in for the engine's component registry: the store behind a base key (View, Entity, Controller, Composite, Asset,
// Animation, TileGrid). Lowest free index first, names unique among live components, name freed on delete.
package com.talvolio.firefly.component

import java.util.TreeSet

abstract class ComponentRegistry<C : SystemComponent> : ComponentType<C> {

    private val items = ArrayList<SystemComponent?>()
    private val free = TreeSet<Int>()
    private val names = HashMap<String, Int>()

    fun add(c: SystemComponent): CompId {
        val index = free.pollFirst() ?: items.size.also { items.add(null) }
        items[index] = c
        c.componentId = CompId(this, index)
        c.registry = this
        if (c.ff_Name.isNotEmpty()) names[c.ff_Name] = index
        return c.componentId
    }

    fun remove(c: SystemComponent) {
        val index = c.index
        if (index < 0 || index >= items.size || items[index] !== c) return
        items[index] = null
        free.add(index)
        if (names[c.ff_Name] == index) names.remove(c.ff_Name)
        c.registry = null
    }

    internal fun rename(c: SystemComponent, old: String, new: String) {
        if (names[old] == c.index) names.remove(old)
        if (new.isNotEmpty()) names[new] = c.index
    }

    fun find(index: Int): SystemComponent? = items.getOrNull(index)
    fun find(name: String): SystemComponent? = names[name]?.let { items[it] }
    fun indexOf(name: String): Int = names[name] ?: -1

    /** A snapshot of the live components. */
    fun all(): List<SystemComponent> = items.filterNotNull()
}
