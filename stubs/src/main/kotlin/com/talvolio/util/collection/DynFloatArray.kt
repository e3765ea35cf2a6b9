// Stand-in for the engine's DynFloatArray: a growable Float array read in x, y pairs. removeAt
// does not shift: it leaves Float.NaN in the slot, so the other indices stay where they were, and
// the iterator returns every slot, NaN ones included.
package com.talvolio.util.collection

class DynFloatArray(initSize: Int = 16) {

    private var items = FloatArray(initSize)

    var size = 0
        private set

    fun add(value: Float) {
        if (size == items.size) items = items.copyOf(maxOf(16, items.size * 2))
        items[size++] = value
    }

    fun addAll(vararg values: Float) = values.forEach(::add)

    // Indices past the filled part are ignored.
    fun removeAt(index: Int) {
        if (index in 0 until size) items[index] = Float.NaN
    }

    operator fun iterator(): FloatIterator = object : FloatIterator() {
        private var index = 0
        override fun hasNext() = index < size
        override fun nextFloat() = items[index++]
    }
}
