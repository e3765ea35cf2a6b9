// Stand-in for the engine's asset base: a named resource whose instance id, handed out on its first activation, is what
// the sound and sprite devices take.
package com.talvolio.firefly.asset

import com.talvolio.firefly.component.ComponentRegistry
import com.talvolio.firefly.component.SystemComponent

abstract class Asset : SystemComponent() {

    var ff_ResourceName: String = ""
    var instanceId: Int = -1
        private set

    override fun onActivate() {
        if (instanceId < 0) {
            instanceId = nextInstanceId()
            byInstanceId[instanceId] = this
        }
    }

    override fun onDelete() {
        byInstanceId.remove(instanceId)
    }

    companion object : ComponentRegistry<Asset>() {
        private var lastInstanceId = 0
        private val byInstanceId = HashMap<Int, Asset>()

        /** A fresh positive id, shared by assets and the sprites of sprite sets. */
        fun nextInstanceId() = ++lastInstanceId
        fun ofInstanceId(id: Int): Asset? = byInstanceId[id]
    }
}
