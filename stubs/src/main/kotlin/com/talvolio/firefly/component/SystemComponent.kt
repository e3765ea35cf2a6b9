// Stand-in for the engine's system component base (views, controllers, composites, assets, animations, grids, entities):
// an id, a name unique within its registry, and an activation state. The registry calls the hooks.
package com.talvolio.firefly.component

import com.talvolio.firefly.NO_COMP_ID

abstract class SystemComponent {

    var componentId: CompId = NO_COMP_ID
        internal set
    val index: Int get() = componentId.index
    var isActive = false
        internal set

    internal var registry: ComponentRegistry<*>? = null

    open var ff_Name: String = ""
        set(value) {
            registry?.rename(this, field, value)
            field = value
        }

    /** After the configuration, once per build. */
    internal open fun onBuilt() {}
    internal open fun onActivate() {}
    internal open fun onDeactivate() {}
    /** On delete, after deactivation. */
    internal open fun onDelete() {}
}
