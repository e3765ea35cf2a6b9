// Stand-in for the engine's renderer base: RenderingSystem calls render() of every renderer of the rendering chain,
// in chain order, for each drawn view and layer, with the view's visible world rectangle as clip. match() tells
// whether the renderer draws an entity.
package com.talvolio.firefly.graphics.rendering

import com.talvolio.firefly.component.ComponentType
import com.talvolio.firefly.entity.Entity
import com.talvolio.util.geom.Rectangle

abstract class Renderer {

    open fun match(entity: Entity): Boolean = false

    open fun render(viewIndex: Int, layerIndex: Int, clip: Rectangle) {}

    /** The engine renderers hold no resources of their own; RenderingSystem.dispose() frees the shared ones. */
    fun dispose() {}

    companion object : ComponentType<Renderer>
}
