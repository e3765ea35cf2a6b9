// Stand-in for the engine's view reference of drawable components (ETransform, TileGrid): remembers the view by name
// (looked up at drawing time, so a view built later or rebuilt is still found) or by index. No view set = the default
// full-screen view.
package com.talvolio.firefly.graphics

import com.talvolio.firefly.graphics.view.View

internal class ViewRef {
    private var name: String? = null
    private var index = NO_VIEW

    fun set(name: String) {
        this.name = name
        index = NO_VIEW
    }

    fun set(index: Int) {
        name = null
        this.index = index
    }

    /** The view index, [NO_VIEW] when none was set, [MISSING_VIEW] when the named view does not exist. */
    fun resolve(): Int {
        val n = name ?: return index
        val i = View.indexOf(n)
        return if (i < 0) MISSING_VIEW else i
    }

    companion object {
        const val NO_VIEW = -1
        const val MISSING_VIEW = -2
    }
}
