/*
 * Draws a 40dp tap target near the bottom centre of the screen that toggles a shared MediaPlayer
 * between playing and paused. The isBgmPlaying state chooses the icon and decides whether the icon
 * follows the caller's rotation angle, so the click handler must keep it in step with the player.
 * If no player has been set, taps do nothing.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.media.MediaPlayer
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.R

@Composable
fun AnimatedVisibilityScope.OverviewBgmButton(
    mediaPlayer: MutableState<MediaPlayer?>,
    isBgmPlaying: MutableState<Boolean>,
    rotationAngle: State<Float>
) {
    // The outer box fills the screen so the button can sit at the bottom centre, 60dp above the
    // navigation bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .padding(
                bottom = 60.dp
            ),
        contentAlignment = Alignment.BottomCenter // This aligns the content of the Box (the button) to the bottom center
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clickable {
                    // A null player means nothing has been prepared yet, so the click is ignored
                    // and the icon state stays unchanged.
                    mediaPlayer.value?.let { player ->
                        if (player.isPlaying) {
                            player.pause()
                            isBgmPlaying.value = false
                        } else {
                            player.start()
                            isBgmPlaying.value = true
                        }
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // While playing, the disc icon spins by the caller's angle; when paused, it resets to
            // 0 degrees so the start icon is drawn upright.
            Image(
                painter = painterResource(id = if (isBgmPlaying.value) R.drawable.ic_musicdisc else R.drawable.ic_musicstart),
                contentDescription = if (isBgmPlaying.value) "Pause Music" else "Play Music",
                modifier = Modifier
                    .fillMaxSize()
                    .rotate(if (isBgmPlaying.value) rotationAngle.value else 0f),
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
    }
}
