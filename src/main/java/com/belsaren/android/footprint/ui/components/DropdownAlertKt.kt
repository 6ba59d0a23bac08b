/*
 * Renders one dropdown alert that slides down from above the top edge and removes itself once
 * hidden. Visibility lives in data.visible, which the auto-hide timer, a tap and an upward drag
 * all set to false. A second effect watches that flag: it animates offsetY to zero while the flag
 * is true and snaps it back off-screen when it is false. Clearing isAnimating then drops the whole
 * tree from composition. The drag handler and both effects share offsetY and move it through
 * coroutines.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun DropdownAlertView(
    data: DropdownAlertData
) {
    // Drag callbacks are not suspend functions, so they launch snapTo and animateTo in this scope,
    // which is tied to the composition.
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    // Pixels for -150dp; at density 2 that is -300f, which is both the start and the hidden
    // position of offsetY.
    val hiddenOffset = with(density) { (-150).dp.toPx() }
    // Created once per composition instance and not reset when data changes.
    val offsetY = remember { Animatable(hiddenOffset) }

    // Only ever set to false here, so once hidden the alert stays removed for as long as this call
    // stays composed.
    val isAnimating = remember { mutableStateOf(true) }

    // Keyed on data, whose equality ignores visible. The duration is in seconds, and a duration
    // of zero or less never auto-hides.
    LaunchedEffect(data) {
        if (data.duration > 0) {
            // Int times Long gives a Long, so a duration of 3 becomes 3000 ms without Int
            // overflow.
            delay(data.duration * 1000L)
            data.visible.value = false
        }
    }

    // Restarts whenever the flag flips, which cancels a slide-in that is still running.
    LaunchedEffect(
        data.visible.value
    ) {
        if (data.visible.value) {
            offsetY.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = 500,
                    easing = FastOutSlowInEasing
                )
            )
        } else {
            // Hiding has no exit animation; the card jumps off-screen before its content is
            // removed.
            offsetY.snapTo(hiddenOffset)
            isAnimating.value = false
        }
    }

    if (isAnimating.value) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // offset comes before shadow, background and padding, so the whole drawn card moves.
            // padding comes last, so the colored area extends behind the 40dp top inset.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .offset { IntOffset(0, offsetY.value.toInt()) }
                    .shadow(
                        elevation = 8.dp,
                        shape = RoundedCornerShape(
                            bottomStart = 8.dp,
                            bottomEnd = 8.dp
                        )
                    )
                    .background(
                        color = data.backgroundColor,
                        shape = RoundedCornerShape(
                            bottomStart = 8.dp,
                            bottomEnd = 8.dp
                        )
                    )
                    .clickable {
                        // A tap only sets the shared flag; the visibility effect above does the
                        // actual hiding.
                        data.visible.value = false
                    }
                    .pointerInput(Unit) {
                        // Dragging the alert upwards past half its hidden offset dismisses it
                        detectVerticalDragGestures(
                            onDragEnd = {
                                coroutineScope.launch {
                                    // With hiddenOffset at -300f the threshold is -150f: a card
                                    // released at -200f hides, and one released at -100f slides
                                    // back to 0 over 300 ms.
                                    if (offsetY.value < hiddenOffset / 2) {
                                        data.visible.value = false
                                    } else {
                                        offsetY.animateTo(
                                            targetValue = 0f,
                                            animationSpec = tween(
                                                durationMillis = 300
                                            )
                                        )
                                    }
                                }
                            }
                        ) { _, delta ->
                            if (offsetY.value + delta <= 0)
                                // Deltas that would push the card below its resting position of 0
                                // are dropped, so it can only be dragged upward or back down to
                                // rest.
                                coroutineScope.launch {
                                    offsetY.snapTo(
                                        offsetY.value + delta
                                    )
                                }
                        }
                    }
                    .padding(
                        start = 10.dp,
                        top = 40.dp,
                        end = 10.dp,
                        bottom = 10.dp
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The spacer appears only when both title and message are present, so a lone
                    // text gets no gap.
                    if (data.title.isNotEmpty()) {
                        Text(
                            text = data.title,
                            modifier = Modifier.fillMaxWidth(),
                            color = data.textColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                        if (data.message.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(5.dp))
                        }
                    }
                    // Empty strings render nothing; with both empty, only the padded colored bar
                    // remains.
                    if (data.message.isNotEmpty()) {
                        Text(
                            text = data.message,
                            modifier = Modifier.fillMaxWidth(),
                            color = data.textColor,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 20.sp
                        )
                    }
                }
            }
        }
    }
}
