/*
 * Plays short app sounds through one SoundPool of up to ten streams. loadSounds must run first to
 * map each MP3 entry to a sample id, and play skips any entry without one.
 */
package com.evrario.sffood.user.lib.utils

import android.media.AudioManager
import android.media.SoundPool
import com.evrario.lib.app.BaseApplication
import com.evrario.sffood.user.lib.R

object SoundUtil {
    enum class MP3 {
        Scan
        ;

        fun raw(): Int {
            return when(this) {
                Scan -> R.raw.scan
            }
        }
    }

    private val soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 0)
    private val soundIds = mutableMapOf<MP3, Int>()

    fun loadSounds() {
        try {
            // A throwing load stops the remaining entries.
            MP3.values().forEach { soundIds[it] = soundPool.load(BaseApplication.getInstance(), it.raw(), 1) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun play(type: MP3) {
        soundIds[type]?.let {
            soundPool.play(it, 1f, 1f, 0, 0, 1f)
        }
    }
}
