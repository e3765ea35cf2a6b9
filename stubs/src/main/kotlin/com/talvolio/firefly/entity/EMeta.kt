// Stand-in for the engine's entity meta data: the entity's name (unique among live entities) and an attached
// SimpleController that runs while the entity is active and is deleted with it.
package com.talvolio.firefly.entity

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.control.SimpleController

class EMeta : EComponent() {

    private var entity: Entity? = null
    private var controllerId: CompId = NO_COMP_ID

    var ff_Name: String
        get() = entity?.ff_Name ?: ""
        set(value) { entity?.ff_Name = value }

    fun ff_WithActiveController(config: SimpleController.() -> Unit): CompId {
        val owner = entity?.index ?: -1
        controllerId = SimpleController.build {
            ownerIndex = owner
            config()
        }
        if (entity?.isActive == true) FFContext.activate(controllerId)
        return controllerId
    }

    override fun attach(entity: Entity) {
        this.entity = entity
    }

    override fun onActivate(entity: Entity) = FFContext.activate(controllerId)
    override fun onDeactivate(entity: Entity) = FFContext.deactivate(controllerId)
    override fun onDelete(entity: Entity) = FFContext.deleteQuietly(controllerId)

    companion object : EComponentType<EMeta>() {
        override fun createEmpty() = EMeta()
    }
}
