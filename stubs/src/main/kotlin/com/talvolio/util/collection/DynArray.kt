// Stand-in for the engine's DynArray: a growable array. `+` appends in place, get returns null past
// the filled part, set grows the array, and iteration walks a snapshot of the non-null slots, so
// elements may be added or removed while iterating.
package com.talvolio.util.collection

class DynArray<T>(
    initSize: Int,
    private val growth: Int,
    private val allocator: (Int) -> Array<T?>
) : Iterable<T> {

    private var items: Array<T?> = allocator(initSize)

    // One past the highest slot ever written.
    var size = 0
        private set

    fun add(value: T) = set(size, value)

    // A member, so `array + value` appends instead of building a new list. Nothing is returned.
    operator fun plus(value: T) = add(value)

    operator fun get(index: Int): T? = if (index in 0 until size) items[index] else null

    operator fun set(index: Int, value: T) {
        if (index >= items.size) {
            val grown = allocator(maxOf(index + 1, items.size + growth))
            items.copyInto(grown)
            items = grown
        }
        items[index] = value
        if (index >= size) size = index + 1
    }

    // Removes the first element equal to value; later elements move down one slot.
    fun remove(value: T): Boolean {
        val index = (0 until size).firstOrNull { items[it] == value } ?: return false
        items.copyInto(items, index, index + 1, size)
        items[--size] = null
        return true
    }

    fun clear() {
        items.fill(null)
        size = 0
    }

    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<T> = (items.copyOf(size).filterNotNull() as List<T>).iterator()

    companion object {
        inline fun <reified T> of(initSize: Int = 10, growth: Int = 10): DynArray<T> =
            DynArray(initSize, growth) { arrayOfNulls<T>(it) }
    }
}
