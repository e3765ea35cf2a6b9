// Stand-in for the engine's application events: UpdateEvent is notified once per frame step.
package com.talvolio.firefly

import com.talvolio.util.event.Event

interface FFApp {
    object UpdateEvent : Event<() -> Unit>(Event.EVENT_ASPECTS.createAspect("UpdateEvent")) {
        override fun notify(listener: () -> Unit) = listener()
    }
}
