// Stand-in for the engine's controller: active controllers are updated once per frame step. When a controller is
// activated it is registered with every view that names it as its controller, and unregistered on deactivation.
package com.talvolio.firefly.control

import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.component.ComponentRegistry
import com.talvolio.firefly.component.SystemComponent
import com.talvolio.firefly.graphics.view.View

abstract class Controller : SystemComponent() {

    private val registered = ArrayList<CompId>()

    open fun register(id: CompId) {}
    open fun unregister(id: CompId) {}
    open fun update() {}

    /** Called each frame step while active; plain controllers update every frame. */
    internal open fun step(elapsedMs: Long) = update()

    override fun onActivate() {
        View.all().filter { (it as View).controllerName == ff_Name && ff_Name.isNotEmpty() }.forEach {
            registered.add(it.componentId)
            register(it.componentId)
        }
    }

    override fun onDeactivate() {
        registered.toList().forEach { unregister(it) }
        registered.clear()
    }

    companion object : ComponentRegistry<Controller>() {
        internal fun updateAll(elapsedMs: Long) =
            all().forEach { if (it.isActive) (it as Controller).step(elapsedMs) }
    }
}
