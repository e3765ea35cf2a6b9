// Stand-in for the engine's sound asset: a named sound resource; the silent sound device needs no file.
package com.talvolio.firefly.audio

import com.talvolio.firefly.asset.Asset
import com.talvolio.firefly.system.component.SystemComponentSubType

class SoundAsset : Asset() {
    var ff_Streaming: Boolean = false

    companion object : SystemComponentSubType<Asset, SoundAsset>(Asset, SoundAsset::class.java) {
        override fun createEmpty() = SoundAsset()
    }
}
