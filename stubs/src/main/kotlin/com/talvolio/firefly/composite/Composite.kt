// Stand-in for the engine's composite: a component made of other components. load() runs once after the configuration,
// activate()/deactivate() follow FFContext, unload() runs on delete.
package com.talvolio.firefly.composite

import com.talvolio.firefly.component.ComponentRegistry
import com.talvolio.firefly.component.SystemComponent

abstract class Composite : SystemComponent() {

    abstract fun load()
    abstract fun activate()
    abstract fun deactivate()
    abstract fun unload()

    override fun onBuilt() = load()
    override fun onActivate() = activate()
    override fun onDeactivate() = deactivate()
    override fun onDelete() = unload()

    companion object : ComponentRegistry<Composite>()
}
