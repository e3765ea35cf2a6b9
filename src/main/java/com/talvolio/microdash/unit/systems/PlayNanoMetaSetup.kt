/*
 * Sets a given EMeta's name to PLAY_NANO_ENTITY's name, as a reusable setup function.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.entity.EMeta
import com.talvolio.microdash.Components

internal object PlayNanoMetaSetup : (EMeta) -> Unit {

    override fun invoke(meta: EMeta) {
        meta.ff_Name = Components.PLAY_NANO_ENTITY.name
    }
}
