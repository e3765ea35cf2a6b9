// Stand-in for the engine's Aspect: a named flag, numbered within the AspectType that created it.
package com.talvolio.util.aspect

interface Aspect {
    val aspectIndex: Int
    val aspectName: String
    val aspectType: AspectType
}
