// Stand-in for the engine's singleton key: a key with exactly one instance, created on first use.
package com.talvolio.firefly.system.component

import com.talvolio.firefly.component.ComponentType

abstract class SingletonComponent<C : Any, CC : C>(
    private val base: ComponentType<C>,
    @Suppress("unused") private val subType: Class<CC>
) : ComponentType<CC> {

    abstract fun create(): CC

    val instance: CC by lazy { create() }

    override val baseType: ComponentType<*> get() = base.baseType
}
