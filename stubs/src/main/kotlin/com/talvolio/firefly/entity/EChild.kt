// Stand-in for the engine's child component: the entity is placed relative to its parent entity.
package com.talvolio.firefly.entity

import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.CompId

class EChild : EComponent() {
    var parent: CompId = NO_COMP_ID
        private set

    fun ff_Parent(parent: CompId) {
        this.parent = parent
    }

    companion object : EComponentType<EChild>() {
        override fun createEmpty() = EChild()
    }
}
