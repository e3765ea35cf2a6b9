// Stand-in for the engine's reference resolver: resolves a component name (or takes an index) of the given type to the
// component's index at once and hands it to the setter.
package com.talvolio.firefly.component

import com.talvolio.firefly.FFContext

class ComponentRefResolver<C : Any>(private val type: ComponentType<C>, private val setter: (Int) -> Unit) {
    operator fun invoke(name: CompNameId) = invoke(name.name)
    operator fun invoke(name: String) = setter(FFContext.indexOf(type, name))
    operator fun invoke(index: Int) = setter(index)
}
