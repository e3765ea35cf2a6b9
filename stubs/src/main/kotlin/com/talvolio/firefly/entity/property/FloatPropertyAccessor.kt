// Stand-in for the engine's float property accessor, through which an eased value writes its value.
package com.talvolio.firefly.entity.property

interface FloatPropertyAccessor {
    fun set(value: Float)
    fun get(): Float
}
