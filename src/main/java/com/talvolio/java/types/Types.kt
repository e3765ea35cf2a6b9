package com.talvolio.java.types

import java.util.BitSet

/**
 * Delegates to BitSet.get: indexes past the end give false, negative indexes throw
 * IndexOutOfBoundsException.
 */
inline fun BitSet.contains(index: Int) = this[index]
