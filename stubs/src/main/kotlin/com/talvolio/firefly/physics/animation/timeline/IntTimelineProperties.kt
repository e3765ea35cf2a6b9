// Stand-in for the engine's int timeline for many entities: the same timeline as IntTimelineProperty under its own key
// (usually one shared timeline to which many entities are attached).
package com.talvolio.firefly.physics.animation.timeline

import com.talvolio.firefly.physics.animation.Animation
import com.talvolio.firefly.system.component.SystemComponentSubType

class IntTimelineProperties : IntTimelineProperty() {

    companion object : SystemComponentSubType<Animation, IntTimelineProperties>(Animation, IntTimelineProperties::class.java) {
        override fun createEmpty() = IntTimelineProperties()
    }
}
