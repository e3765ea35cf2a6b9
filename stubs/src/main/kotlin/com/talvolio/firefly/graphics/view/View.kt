// Stand-in for the engine's view: a screen rectangle of the 960x640 base screen (y down) showing the world from
// `ff_WorldPosition` at `ff_Zoom` world units per screen pixel. Active views are drawn in index order.
package com.talvolio.firefly.graphics.view

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.component.CompNameId
import com.talvolio.firefly.component.ComponentRegistry
import com.talvolio.firefly.component.SystemComponent
import com.talvolio.firefly.control.Controller
import com.talvolio.firefly.control.SimpleController
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.util.geom.PositionF
import com.talvolio.util.geom.Rectangle
import com.talvolio.util.graphics.RGBColor

class View : SystemComponent() {

    val ff_Bounds = Rectangle(0, 0, 960, 640)
    var ff_Zoom: Float = 1f
    val ff_WorldPosition = PositionF(0f, 0f)
    /** Off-screen buffer scale of the engine; the plain stand-in draws directly and ignores it. */
    var ff_FboScale: Float = 1f
    var ff_BlendMode: BlendMode = BlendMode.NONE
    var ff_ClearColor: RGBColor = RGBColor(0f, 0f, 0f, 1f)
    var ff_TintColor: RGBColor = RGBColor(1f, 1f, 1f, 1f)

    internal var controllerName: String? = null
    private val ownControllers = ArrayList<CompId>()

    fun ff_Controller(name: CompNameId) {
        controllerName = name.name
    }

    /** A controller that runs while this view is active and is deleted with it. */
    fun ff_WithActiveController(subType: SimpleController.Companion, init: SimpleController.() -> Unit): CompId =
        subType.build(init).also {
            ownControllers.add(it)
            if (isActive) FFContext.activate(it)
        }

    override fun onActivate() = ownControllers.forEach { FFContext.activate(it) }
    override fun onDeactivate() = ownControllers.forEach { FFContext.deactivate(it) }
    override fun onDelete() = ownControllers.forEach { FFContext.deleteQuietly(it) }

    companion object : ComponentRegistry<View>() {
        override fun newComponent() = View()
    }
}
