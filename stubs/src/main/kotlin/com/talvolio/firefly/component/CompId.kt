// Stand-in for the engine's component id: names a component by the key of the registry that holds it and its index there.
package com.talvolio.firefly.component

data class CompId(val baseType: ComponentType<*>, val index: Int) {
    /** For entities and system components the instance id is the index in their registry. */
    val instanceId: Int get() = index
}
