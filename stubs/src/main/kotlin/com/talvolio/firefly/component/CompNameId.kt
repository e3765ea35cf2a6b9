// Stand-in for the engine's named id: a component name tied to the component type whose registry holds it.
package com.talvolio.firefly.component

interface CompNameId {
    val name: String
    val componentType: ComponentType<*>
}
