// Stand-in for the engine's entity component base and its type key. A component lives in one entity and follows the
// entity's activation and deletion through the hooks.
package com.talvolio.firefly.entity

import com.talvolio.firefly.component.ComponentType

abstract class EComponent {
    /** Restores the defaults. */
    open fun reset() {}
    /** Called by Entity.ff_With before the configuration runs, so the configuration may use the entity. */
    internal open fun attach(entity: Entity) {}
    internal open fun onActivate(entity: Entity) {}
    internal open fun onDeactivate(entity: Entity) {}
    internal open fun onDelete(entity: Entity) {}
}

abstract class EComponentType<C : EComponent> : ComponentType<C> {
    abstract fun createEmpty(): C
}
