// Stand-in for the engine's animation entity component: builds animations bound to its entity, or attaches the entity
// to an existing (possibly shared) animation. Deleting the entity detaches it from all animations and deletes none.
package com.talvolio.firefly.physics.animation.entity

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.EComponent
import com.talvolio.firefly.entity.EComponentType
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.physics.animation.Animation
import com.talvolio.firefly.physics.animation.AnimationSystem
import com.talvolio.firefly.system.component.SystemComponentSubType

class EAnimation : EComponent() {

    private var entity: Entity? = null

    override fun attach(entity: Entity) {
        this.entity = entity
    }

    /** An animation of the given sub type applied to this entity, inactive until activated. */
    fun <A : Animation> ff_WithAnimation(subType: SystemComponentSubType<Animation, A>, init: A.() -> Unit): CompId {
        val id = subType.build(init)
        entity?.let { AnimationSystem.registerEntityAnimation(it.index, id.index) }
        return id
    }

    /** As ff_WithAnimation, started. */
    fun <A : Animation> ff_WithActiveAnimation(subType: SystemComponentSubType<Animation, A>, init: A.() -> Unit): CompId =
        ff_WithAnimation(subType, init).also { FFContext.activate(it) }

    /** Attaches this entity to an existing animation. */
    fun ff_WithAnimation(animationId: CompId) {
        entity?.let { AnimationSystem.registerEntityAnimation(it.index, animationId.index) }
    }

    override fun onDelete(entity: Entity) = AnimationSystem.detachEntity(entity.index)

    companion object : EComponentType<EAnimation>() {
        override fun createEmpty() = EAnimation()
    }
}
