// Stand-in for the engine's context: the registries behind every component key, lookups by id, index and name, the
// component lifecycle, event listeners, the loaded systems and the one frame step (timer, input, update event,
// controllers, systems). Drawing is apart (RenderingSystem), so tests step frames without a window.
package com.talvolio.firefly

import com.talvolio.firefly.audio.AudioSystem
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.component.CompNameId
import com.talvolio.firefly.component.ComponentRegistry
import com.talvolio.firefly.component.ComponentType
import com.talvolio.firefly.component.SystemComponent
import com.talvolio.firefly.control.Controller
import com.talvolio.firefly.entity.EComponentType
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput
import com.talvolio.firefly.external.FFTimer
import com.talvolio.firefly.external.InputSystem
import com.talvolio.firefly.graphics.rendering.RenderingSystem
import com.talvolio.firefly.libgdx.GDXTimer
import com.talvolio.firefly.system.FFSystem
import com.talvolio.util.collection.DynArray
import com.talvolio.util.event.Event
import java.util.BitSet

/** The id of no component; every operation but `get` takes it quietly. */
val NO_COMP_ID: CompId = CompId(object : ComponentType<Nothing> {}, -1)

object FFContext {

    val input: FFInput get() = InputSystem
    val timer: FFTimer get() = GDXTimer
    val audio: AudioSystem get() = AudioSystem
    val graphics: RenderingSystem get() = RenderingSystem

    var screenWidth: Int = 960
    var screenHeight: Int = 640

    private val systems = ArrayList<FFSystem>()
    private val listeners = HashMap<Event<*>, LinkedHashSet<Any?>>()

    fun loadSystem(system: FFSystem) {
        if (system !in systems) systems.add(system)
    }

    /** One frame step without drawing. */
    fun update(elapsedMs: Long) {
        GDXTimer.advance(elapsedMs)
        InputSystem.update(GDXTimer.time)
        notify(FFApp.UpdateEvent)
        Controller.updateAll(elapsedMs)
        systems.toList().forEach { it.updateSystem(elapsedMs) }
    }

    // ---- building ----

    fun <C : Any> buildComponent(type: ComponentType<C>, config: C.() -> Unit, activate: Boolean): CompId {
        val c = type.newComponent()
        val sc = c as SystemComponent
        val id = registry(type).add(sc)
        config(c)
        sc.registry?.rename(sc, "", sc.ff_Name)
        sc.onBuilt()
        if (activate) activate(sc)
        return id
    }

    @Suppress("UNCHECKED_CAST")
    private fun registry(type: ComponentType<*>): ComponentRegistry<*> =
        type.baseType as? ComponentRegistry<*> ?: throw IllegalArgumentException("no registry for $type")

    fun indexOf(type: ComponentType<*>, name: String): Int = registry(type).indexOf(name)

    private fun find(id: CompId): SystemComponent? =
        if (id.index < 0) null else (id.baseType as? ComponentRegistry<*>)?.find(id.index)

    private fun find(type: ComponentType<*>, name: String): SystemComponent? = registry(type).find(name)
    private fun find(type: ComponentType<*>, index: Int): SystemComponent? = registry(type).find(index)

    private fun entity(index: Int): Entity =
        Entity.find(index) as? Entity ?: throw NoSuchElementException("no entity $index")

    private fun entity(name: String): Entity =
        Entity.find(name) as? Entity ?: throw NoSuchElementException("no entity $name")

    // ---- lookups ----

    @Suppress("UNCHECKED_CAST")
    private fun <C : Any> cast(c: Any?, what: Any): C = c as? C ?: throw NoSuchElementException("no component $what")

    operator fun <C : Any> get(type: ComponentType<C>, name: CompNameId): C = get(type, name.name)
    operator fun <C : Any> get(type: ComponentType<C>, name: String): C = cast(find(type, name), name)
    operator fun <C : Any> get(type: ComponentType<C>, id: CompId): C = cast(find(id), id)
    operator fun <C : Any> get(type: ComponentType<C>, index: Int): C =
        if (type is EComponentType<*>) get(index, type) else cast(find(type, index), index)

    operator fun <C : Any> get(entityIndex: Int, type: ComponentType<C>): C = cast(entity(entityIndex).component(type), type)
    operator fun <C : Any> get(entityId: CompId, type: ComponentType<C>): C = get(entityId.index, type)
    operator fun <C : Any> get(entityName: CompNameId, type: ComponentType<C>): C = get(entityName.name, type)
    operator fun <C : Any> get(entityName: String, type: ComponentType<C>): C = cast(entity(entityName).component(type), type)

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(name: CompNameId): T = find(name.componentType, name.name) as T

    // ---- lifecycle ----

    fun activate(component: SystemComponent) {
        if (component.isActive || component.registry == null) return
        component.isActive = true
        component.onActivate()
    }

    fun deactivate(component: SystemComponent) {
        if (!component.isActive) return
        component.isActive = false
        component.onDeactivate()
    }

    fun activate(id: CompId) = find(id)?.let { activate(it) } ?: Unit
    fun activate(name: CompNameId) = activate(name.componentType, name.name)
    fun activate(type: ComponentType<*>, name: String) = find(type, name)?.let { activate(it) } ?: Unit
    fun activate(type: ComponentType<*>, name: CompNameId) = activate(type, name.name)
    fun activate(type: ComponentType<*>, index: Int) = find(type, index)?.let { activate(it) } ?: Unit

    fun deactivate(id: CompId) = find(id)?.let { deactivate(it) } ?: Unit
    fun deactivate(name: CompNameId) = deactivate(name.componentType, name.name)
    fun deactivate(type: ComponentType<*>, name: String) = find(type, name)?.let { deactivate(it) } ?: Unit

    private fun delete(component: SystemComponent) {
        val registry = component.registry ?: return
        deactivate(component)
        component.onDelete()
        registry.remove(component)
    }

    fun delete(id: CompId) = delete(find(id) ?: throw NoSuchElementException("no component $id"))
    fun delete(type: ComponentType<*>, name: String) = delete(find(type, name) ?: throw NoSuchElementException("no component $name"))
    fun delete(type: ComponentType<*>, index: Int) = delete(find(type, index) ?: throw NoSuchElementException("no component $index"))

    fun deleteQuietly(id: CompId) = find(id)?.let { delete(it) } ?: Unit
    fun deleteQuietly(name: CompNameId) = deleteQuietly(name.componentType, name.name)
    fun deleteQuietly(type: ComponentType<*>, name: CompNameId) = deleteQuietly(type, name.name)
    fun deleteQuietly(type: ComponentType<*>, name: String) = find(type, name)?.let { delete(it) } ?: Unit

    fun deleteAllQuietly(ids: DynArray<out CompId?>) = ids.forEach { if (it != null) deleteQuietly(it) }
    fun deleteAllQuietly(type: ComponentType<*>, indices: BitSet) {
        var i = indices.nextSetBit(0)
        while (i >= 0) {
            find(type, i)?.let { delete(it) }
            i = indices.nextSetBit(i + 1)
        }
    }

    // ---- events ----

    fun <L> registerListener(event: Event<L>, listener: L) {
        listeners.getOrPut(event) { LinkedHashSet() }.add(listener)
    }

    fun <L> disposeListener(event: Event<L>, listener: L) {
        listeners[event]?.remove(listener)
    }

    @Suppress("UNCHECKED_CAST")
    fun <L> notify(event: Event<L>) {
        val current = listeners[event] ?: return
        for (l in current.toList()) {
            if (l in current) event.notify(l as L)
        }
    }
}
