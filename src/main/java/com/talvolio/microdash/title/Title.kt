package com.talvolio.microdash.title

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.asset.Asset
import com.talvolio.firefly.audio.SoundAsset
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.graphics.view.View
import com.talvolio.microdash.Activation
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.microdash.LifeCycle

/**
 * The title screen: its view, the logo, the title music and the menu that is currently shown.
 */
object Title : LifeCycle {

    private const val SOUND_FILE = "sound/intro.ogg"

    /**
     * Sample played by playFX. MainMenu switches ENEMY_SPAWN on and off itself, so another sound
     * is used here.
     */
    private val fxSound = Init.Sounds.DIAMOND_COLLECT

    private var currentMenu: Activation? = null

    private var soundAssetId: CompId = NO_COMP_ID
    private var soundId: Int = -1
    private var playId: Long = -1

    override fun load() {
        View.build {
            ff_Name = Components.TITLE_VIEW.name
            ff_Bounds(0, 0, Init.DEFAULT_SCREEN_WIDTH, Init.DEFAULT_SCREEN_HEIGHT)
            ff_Zoom = 1f
        }
        Logo.load()

        soundAssetId =
            SoundAsset.buildAndActivate {
                ff_Streaming = false
                ff_ResourceName = SOUND_FILE
            }
        soundId = FFContext[Asset, soundAssetId].instanceId
    }

    override fun activate() {
        FFContext.activate(Components.TITLE_VIEW)
        Logo.activate()
        fxSound.activate()
        playId = FFContext.audio.playSound(soundId, 0, true, Init.soundVolume, 1f, 0f)

        activateMenu(MainMenu)
    }

    /**
     * The menu shown before is switched off first, so only one menu listens to the input.
     */
    fun activateMenu(menu: Activation) {
        currentMenu?.deactivate()
        currentMenu = menu
        menu.activate()
    }

    override fun deactivate() {
        currentMenu?.deactivate()
        currentMenu = null
        Logo.deactivate()
        FFContext.audio.stopSound(soundId, playId)
        playId = -1
        fxSound.deactivate()
        FFContext.deactivate(Components.TITLE_VIEW)
    }

    /**
     * Deletes the view and the music, so that load can build them again.
     */
    override fun dispose() {
        Logo.dispose()
        FFContext.deleteQuietly(Components.TITLE_VIEW)
        FFContext.deleteQuietly(soundAssetId)
        soundAssetId = NO_COMP_ID
        soundId = -1
    }

    fun playFX() {
        FFContext.audio.playSound(fxSound.soundInstId, 1, false, Init.fxVolume, 1f, 0f)
    }

    /**
     * The volume is given only when a sound starts, so the music is restarted.
     */
    fun updateTitleSound() {
        FFContext.audio.stopSound(soundId, playId)
        playId = FFContext.audio.playSound(soundId, 0, true, Init.soundVolume, 1f, 0f)
    }
}
