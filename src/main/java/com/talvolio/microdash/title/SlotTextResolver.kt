/*
 * Chooses metadata for each character index of slot text. Indexes listed in
 * GameSelection.slotTitleIndexes get the shared slot-title object, and all others get the shared
 * normal one. Both shift left by 10 for each boundary passed.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.graphics.text.CharacterMetaData

object SlotTextResolver : (Int) -> CharacterMetaData? {

    override fun invoke(index: Int): CharacterMetaData? {
        val text: CharacterMetaData
        if (index in GameSelection.slotTitleIndexes) {
            text = GameSelection.slotTitleText
            val dy = 0
            // shift further left by 10 after each group boundary
            var dx = 0
            // For example, index 12 passes the boundaries at 6 and 11, so dx is 20 and the
            // position is (-20, 0).
            if (index > 6) {
                dx += 10
            }
            if (index > 11) {
                dx += 10
            }
            if (index > 16) {
                dx += 10
            }
            // This sets the position on a shared object, so the next call overwrites it.
            text.ff_Position(-dx, dy)

        } else {
            text = GameSelection.normalTitleText
            val dy = 0
            var dx = 0
            if (index > 6) {
                dx += 10
            }
            if (index > 11) {
                dx += 10
            }
            if (index > 16) {
                dx += 10
            }
            text.ff_Position(-dx, dy)
        }
        // The result is never null, despite the nullable return type.
        return text
    }
}
