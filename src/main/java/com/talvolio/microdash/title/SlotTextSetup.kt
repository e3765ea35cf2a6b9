/*
 * Installs SlotTextResolver on an ETextMeta, so characters are styled by their index.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.graphics.text.ETextMeta

object SlotTextSetup : (ETextMeta) -> Unit {

    override fun invoke(meta: ETextMeta) {
        meta.ff_Resolver = SlotTextResolver
    }
}
