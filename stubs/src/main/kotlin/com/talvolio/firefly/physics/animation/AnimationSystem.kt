// Stand-in for the engine's animation system: each frame step advances every active animation by the elapsed
// milliseconds, over a snapshot, so callbacks may delete, re-configure or (re-)activate animations and entities.
// Also attaches entities to animations by index (a unit switching between shared direction timelines).
package com.talvolio.firefly.physics.animation

import com.talvolio.firefly.system.FFSystem

object AnimationSystem : FFSystem {

    override fun updateSystem(elapsedMs: Long) {
        for (animation in Animation.all()) {
            // Skips animations deactivated or deleted by an earlier callback in this step.
            if (animation.isActive) (animation as Animation).update(elapsedMs)
        }
    }

    fun registerEntityAnimation(entityId: Int, animationIndex: Int) {
        (Animation.find(animationIndex) as Animation?)?.attach(entityId)
    }

    fun detachEntityAnimation(entityId: Int, animationIndex: Int) {
        (Animation.find(animationIndex) as Animation?)?.detach(entityId)
    }

    /** Detaches the entity from every animation (the entity is deleted; its index may be reused). */
    internal fun detachEntity(entityId: Int) {
        for (animation in Animation.all()) (animation as Animation).detach(entityId)
    }
}
