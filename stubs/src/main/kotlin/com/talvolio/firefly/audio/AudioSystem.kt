// Stand-in for the engine's sound device: it plays nothing. playSound hands out positive play ids; looping sounds are
// remembered until stopped, so callers and tests can see what would be playing.
package com.talvolio.firefly.audio

import com.talvolio.firefly.system.FFSystem

object AudioSystem : FFSystem {

    private var lastPlayId = 0L
    /** Play ids of looping sounds still playing, with the sound instance id. */
    val playing = HashMap<Long, Int>()

    fun playSound(soundInstId: Int, channel: Int, looping: Boolean, volume: Float, pitch: Float, pan: Float): Long {
        val id = ++lastPlayId
        if (looping) playing[id] = soundInstId
        return id
    }

    fun stopSound(soundInstId: Int, playId: Long) {
        playing.remove(playId)
    }
}
