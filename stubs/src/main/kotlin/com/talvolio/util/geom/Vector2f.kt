// Stand-in for the engine's Vector2f: a mutable Float offset (dx, dy).
package com.talvolio.util.geom

class Vector2f(var dx: Float = 0f, var dy: Float = 0f)
