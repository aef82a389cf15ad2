/*
 * Plays a short scan beep through a lazily built MediaPlayer, but only while the ringer is in
 * normal mode and a positive raw resource id is set. updatePlayer decides whether beeping applies
 * and creates the player on first need. playFeedback starts that player. close releases it.
 * onError releases the player after most errors and runs updatePlayer again to rebuild it. Every
 * method that touches the player or the flags is synchronized on the instance, so feedback, error
 * recovery and release do not interleave.
 */
package com.evrario.scan

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import java.io.Closeable
import java.io.IOException
import java.util.Objects

/**
 * 扫描声音和震动管理
 */

class BeepManager(private val context: Context, beepResId: Int = 0) :
        MediaPlayer.OnErrorListener, Closeable {

    private var beepResId: Int = 0
    private var shouldBeep = false
    private var shouldVibrate = false
    private var mediaPlayer: MediaPlayer? = null

    init {
        mediaPlayer = null
        // setBeepResId calls updatePlayer, so the ringer check runs during construction and may
        // already load the player.
        setBeepResId(beepResId)
    }

    fun setBeepResId(beepResId: Int) {
        this.beepResId = beepResId
        updatePlayer()
    }

    @Synchronized
    fun updatePlayer() {
        // With the default beepResId of 0, or with the ringer silent or on vibrate, shouldBeep is
        // false and no player is built.
        shouldBeep = isRingerNormal(context) && beepResId > 0
        // Once created, the player is kept, so a later setBeepResId with another id keeps playing
        // the old sound unless close() has nulled the player first.
        if (shouldBeep && mediaPlayer == null) {
            // 首次使用时创建播放器并加载音频资源
            mediaPlayer = createPlayer(context)
        }
        shouldVibrate = false
    }

    @Synchronized
    fun playFeedback() {
        // If createPlayer returned null after an IOException, the beep is skipped without error.
        if (shouldBeep && mediaPlayer != null) {
            mediaPlayer!!.start()
        }
        if (shouldVibrate) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(vibrateDurationMs)
        }
    }

    private fun createPlayer(context: Context): MediaPlayer? {

        val mediaPlayer = MediaPlayer()
        return try {
            // use closes the AssetFileDescriptor after setDataSource, which lets the caller close
            // the descriptor once it returns; startOffset and length select the sound inside the
            // packaged resource file.
            context.resources.openRawResourceFd(beepResId).use { fileDescriptor ->
                mediaPlayer.setDataSource(
                    fileDescriptor.fileDescriptor,
                    fileDescriptor.startOffset,
                    fileDescriptor.length
                )
            }
            mediaPlayer.setOnErrorListener(this)
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.isLooping = false
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME)
            // prepare() is synchronous, so the returned player can be started right away by
            // playFeedback.
            mediaPlayer.prepare()
            mediaPlayer
        } catch (ioe: IOException) {
            // Discard for now.
            mediaPlayer.release()
            null
        }

    }

    @Synchronized
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Any error except server-died triggers release and rebuild; returning true marks the
        // error handled, so MediaPlayer does not also report completion.
        if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            // possibly media player error, so release and recreate
            close()
            updatePlayer()
        }
        return true
    }

    @Synchronized
    override fun close() {
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    companion object {
        /**
         * 提示音音量
         */
        private const val BEEP_VOLUME = 0.10f

        /**
         * 振动时间。单位：毫秒
         */
        private const val vibrateDurationMs = 200L

        private fun isRingerNormal(context: Context): Boolean {
            val audioService = context.getSystemService(Context.AUDIO_SERVICE)

            // Throws NullPointerException with this message if the audio service is unavailable,
            // before the cast runs.
            Objects.requireNonNull(audioService, "null cannot be cast to non-null type android.media.AudioManager")
            val audioManager = audioService as AudioManager
            return audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL
        }
    }

}
