/*
 * Serves as the body of a DisposableEffect that starts or stops the looping starless_drift
 * background track. When playing is true, it creates a MediaPlayer from the raw resource, starts
 * it, stores it in playerState and sets playingState to true. Otherwise it stops and releases any
 * stored player and clears both states. Either way it returns an onDispose handler that does the
 * same stop-and-release, so a player started here is freed by a later false run or when the effect
 * leaves composition.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.R

class StarlessDriftPlayer : (DisposableEffectScope) -> DisposableEffectResult {
    val playing: Boolean
    val context: Context
    val playerState: MutableState<MediaPlayer?>
    val playingState: MutableState<Boolean>

    /**
     * 函数作用：构造 Starless Drift 背景音乐播放器扩展实现。
     * 输入参数：
     *   - context：播放音频所需上下文；
     *   - playerState：MediaPlayer 状态容器；
     *   - playingState：播放状态容器；
     *   - playing：是否应播放背景音乐。
     * 返回值：无（构造函数）。
     */
    constructor(
        context: Context,
        playerState: MutableState<MediaPlayer?>,
        playingState: MutableState<Boolean>,
        playing: Boolean
    ) {
        this.playing = playing
        this.context = context
        this.playerState = playerState
        this.playingState = playingState
    }

    /**
     * 函数作用：根据 playing 播放或停止背景音乐。
     * 输入参数：
     *   - DisposableEffectScope：Compose 生命周期作用域；
     *   - 接口调用：由 DisposableEffect 触发。
     * 返回值：DisposableEffectResult，用于执行副作用清理。
     */
    override operator fun invoke(`$this$DisposableEffect`: DisposableEffectScope): DisposableEffectResult {
        if (this.playing) {
            // 需要播放：创建播放器并循环播放
            val player = MediaPlayer.create(this.context, R.raw.starless_drift)
            player.isLooping = true
            player.start()
            this.playerState.value = player
            this.playingState.value = true
        } else {
            // 停止播放：停止并释放播放器
            val player: MediaPlayer? = this.playerState.value
            if (player != null) {
                if (player.isPlaying) {
                    player.stop()
                }
                player.release()
            }
            this.playerState.value = null
            this.playingState.value = false
        }
        // Copied into locals so the onDispose lambda captures only the two state holders.
        val playerState = this.playerState
        val playingState = this.playingState
        // The handler reads playerState when it runs, so it releases whichever player is stored at
        // that time, not necessarily one created in this call.
        return `$this$DisposableEffect`.onDispose {
            // 离开组合时释放播放器
            val player: MediaPlayer? = playerState.value
            if (player != null) {
                if (player.isPlaying) {
                    player.stop()
                }
                player.release()
            }
            playerState.value = null
            playingState.value = false
        }
    }
}
