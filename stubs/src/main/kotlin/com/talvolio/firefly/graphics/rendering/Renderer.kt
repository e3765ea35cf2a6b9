// Stand-in for the engine's renderer base: RenderingSystem calls render() of every renderer of the rendering chain,
// in chain order, for each drawn view and layer, with the view's visible world rectangle as clip. match() tells
// whether the renderer draws an entity.
package com.talvolio.firefly.graphics.rendering

import com.talvolio.firefly.component.ComponentType
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.util.geom.Rectangle

abstract class Renderer {

    open fun match(entity: Entity): Boolean = false

    open fun render(viewIndex: Int, layerIndex: Int, clip: Rectangle) {}

    /** Calls [action] for each entity of this frame that this renderer matches and that is shown in the view. */
    internal inline fun forEachInView(viewIndex: Int, action: (Entity, ETransform) -> Unit) {
        val entities = RenderingSystem.frameEntities
        for (i in entities.indices) {
            val e = entities[i]
            if (!match(e)) continue
            val t = e.component(ETransform) as ETransform
            if (t.view.resolve() == viewIndex) action(e, t)
        }
    }

    /** The engine renderers hold no resources of their own; RenderingSystem.dispose() frees the shared ones. */
    fun dispose() {}

    companion object : ComponentType<Renderer>
}
