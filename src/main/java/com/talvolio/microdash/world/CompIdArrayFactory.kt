/*
 * Builds a CompId array of the requested size with every slot null.
 */
package com.talvolio.microdash.world

import com.talvolio.firefly.component.CompId

private object CompIdArrayFactory : (Int) -> Array<CompId?> {
    override fun invoke(size: Int): Array<CompId?> =
        arrayOfNulls(size)
}
