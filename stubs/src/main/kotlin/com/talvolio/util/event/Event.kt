// Stand-in for the engine's Event: an event kind, named by an aspect, that hands itself to one
// listener at a time through notify. The listeners are kept by FFContext.
package com.talvolio.util.event

import com.talvolio.util.aspect.Aspect
import com.talvolio.util.aspect.IndexedAspectType

abstract class Event<L>(val aspect: Aspect) {

    abstract fun notify(listener: L)

    companion object {
        val EVENT_ASPECTS = IndexedAspectType("EVENT")
    }
}
