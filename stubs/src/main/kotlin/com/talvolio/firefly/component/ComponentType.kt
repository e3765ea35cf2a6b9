// Stand-in for the engine's component type key. Component companions are the keys; the builders create a component,
// run its configuration, register it in the registry of its base key and optionally activate it.
package com.talvolio.firefly.component

import com.talvolio.firefly.FFContext

interface ComponentType<out C : Any> {

    /** The key whose registry stores components of this type (itself for base keys). */
    val baseType: ComponentType<*> get() = this

    /** Creates an empty component of this type; keys without a builder refuse. */
    fun newComponent(): C = throw UnsupportedOperationException("$this builds no components")

    fun build(config: C.() -> Unit): CompId = FFContext.buildComponent(this, config, false)
    fun buildAndActivate(config: C.() -> Unit): CompId = FFContext.buildComponent(this, config, true)
    fun buildAndGet(config: C.() -> Unit): C = FFContext[this, build(config)]
    fun buildActivateAndGet(config: C.() -> Unit): C = FFContext[this, buildAndActivate(config)]
}
