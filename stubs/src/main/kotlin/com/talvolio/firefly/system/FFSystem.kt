// Stand-in for the engine's system contract: a system loaded into FFContext is updated once per frame step and cleared on demand.
package com.talvolio.firefly.system

interface FFSystem {
    fun clearSystem() {}
    /** Called once per frame step for loaded systems, with the milliseconds since the last step. */
    fun updateSystem(elapsedMs: Long) {}
}
