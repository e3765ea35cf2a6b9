// Stand-in for the engine's sub type key: builds components of a sub class and stores them under the base type's registry,
// so the base key, the sub key and a CompNameId all reach the same component.
package com.talvolio.firefly.system.component

import com.talvolio.firefly.component.ComponentType

abstract class SystemComponentSubType<C : Any, CC : C>(
    private val base: ComponentType<C>,
    @Suppress("unused") private val subType: Class<CC>
) : ComponentType<CC> {

    abstract fun createEmpty(): CC

    override val baseType: ComponentType<*> get() = base.baseType
    override fun newComponent(): CC = createEmpty()
}
