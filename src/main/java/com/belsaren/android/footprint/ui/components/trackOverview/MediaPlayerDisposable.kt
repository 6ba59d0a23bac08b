/*
 * Disposal handle that tears down the shared background-music player when its effect ends. It
 * stops the player only if it is playing, releases it, then clears the player state and the
 * playing flag.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class MediaPlayerDisposable(
    private val mediaPlayer: MutableState<MediaPlayer?>,
    private val isBgmPlaying: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayer.value?.apply {
            if (isPlaying) {
                stop()
            }
            release()
        }
        mediaPlayer.value = null
        isBgmPlaying.value = false
    }
}
