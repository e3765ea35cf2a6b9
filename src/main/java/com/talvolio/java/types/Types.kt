package com.talvolio.java.types

import java.util.BitSet

/**
 * Delegates to BitSet.get: indexes past the end give false, negative indexes throw
 * IndexOutOfBoundsException.
 */
inline fun BitSet.contains(index: Int) = this[index]

/**
 * Sets the bit at index, so `bits += i` reads as adding i to the set.
 */
operator fun BitSet.plusAssign(index: Int) = this.set(index)
