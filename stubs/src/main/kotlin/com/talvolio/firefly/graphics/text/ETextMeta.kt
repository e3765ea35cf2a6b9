// Stand-in for the engine's per-character text data: a resolver asked for every character index of the entity's EText
// on every draw (spaces and newlines counted); a non-null result overrides that character's tint and blend and moves it
// by its position, null keeps the EText's own.
package com.talvolio.firefly.graphics.text

import com.talvolio.firefly.entity.EComponent
import com.talvolio.firefly.entity.EComponentType

class ETextMeta : EComponent() {

    var ff_Resolver: ((Int) -> CharacterMetaData?)? = null

    companion object : EComponentType<ETextMeta>() {
        override fun createEmpty() = ETextMeta()
    }
}
