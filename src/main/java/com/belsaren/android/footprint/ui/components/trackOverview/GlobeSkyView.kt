/*
 * Draws an animated star field behind a pixel globe of the track. Fifty stars get random
 * positions, sizes and twinkle durations once, and are kept across recompositions. Two infinite
 * transitions supply a slow rotation angle and a pulsing alpha. A launched effect hands
 * runGlobeSkyEffects the twinkle list that the Canvas also reads, through drawStarMap, together
 * with the angle, stars and alpha. PixelWorldGlobeView is stacked on top, uses the accent color
 * for both start and visited points, and closes the view when clicked.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import geo.TrackPoint
import theme.TrackAccentColor
import kotlin.random.Random

/**
 * 函数作用：组合星空背景与地球视图。
 * 输入参数：
 *   - points / visited / photos：地球覆盖所需轨迹数据；
 *   - trackDurationMs：轨迹总时长；
 *   - onRequestClose：关闭回调；
 *   - modifier：外部传入的布局修饰。
 * 返回值：无（Compose 内部函数）。
 */
@Composable
fun GlobeSkyView(
    points: List<TrackPoint>,
    visited: List<TrackPoint>,
    photos: List<CityTagItem>,
    trackDurationMs: Long,
    onRequestClose: () -> Unit,
    modifier: Modifier
) {
    // 使用remember来保证stars列表在Composable重建时不会丢失
    val stars: List<StarData> = remember {
        val random = Random.Default
        val list = mutableListOf<StarData>()
        // The range 0..49 is inclusive, so 50 stars; x and y come from nextFloat, so they lie in
        // [0, 1) rather than in pixels.
        for (i in 0..49) {
            val x = random.nextFloat()
            val y = random.nextFloat()
            // Size lies in [1.5, 4.5), e.g. a draw of 0.5 gives 0.5 * 3 + 1.5 = 3.0; the
            // duration's upper bound is exclusive, so it is 500..1499 ms.
            val size = random.nextFloat() * 3.0f + 1.5f
            val duration = random.nextInt(500, 1500)
            list.add(StarData(x, y, size, duration))
        }
        return@remember list
    }

    // 星空旋转动画
    val infiniteTransition = rememberInfiniteTransition(label = "StarRotation")
    // Going from 0 to -360 over 1,000,000 ms is about 16.7 minutes per turn; Restart jumps back to
    // 0, which is the same angle as -360.
    val rotationAngle = infiniteTransition
        .animateFloat(
            initialValue = 0f,
            targetValue = -360f,
            animationSpec = infiniteRepeatable<Float>(
                animation = tween(
                    durationMillis = 1000000,  // 设置一个较大的值模拟无限循环
                    delayMillis = 0,
                    easing = LinearEasing
                ),
                repeatMode = RepeatMode.Restart
            ),
            label = "StarRotationAngle"
        )

    // 星星闪烁动画
    val alphaAnim = rememberInfiniteTransition(label = "StarAlpha")
    // Reverse mode runs 0.3 to 1.0 in 1200 ms and back again, so one full pulse takes 2400 ms, and
    // this single value is shared by every star.
    val alpha = alphaAnim.animateFloat(
        initialValue = 0.3f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable<Float>(
            animation = tween(
                durationMillis = 1200,
                delayMillis = 0,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "StarAlphaVal"
    )

    // A snapshot state list, remembered so the effect and the Canvas share one instance and
    // changes to it cause a redraw.
    val twinkleStateList = remember { mutableStateListOf<FlyingEffect>() }

    // The Unit key starts this once on entering composition and cancels it on leaving;
    // recompositions do not restart it.
    LaunchedEffect(Unit) {
        runGlobeSkyEffects(twinkleStateList)
    }


    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // rotationAngle and alpha are passed as State objects, not as current values, so this
        // composable does not read them itself.
        Canvas(
            modifier = Modifier.fillMaxSize(),
            onDraw = { drawStarMap(twinkleStateList, rotationAngle, stars, alpha) }
        )

        // Declared after the Canvas, so it draws on top of the stars.
        PixelWorldGlobeView(
            points = points,
            visitedPoints = visited,
            photoPoints = photos,
            startColor = TrackAccentColor,
            visitedColor = TrackAccentColor,
            onClick = onRequestClose,
            modifier = Modifier.fillMaxSize()
        )
    }
}
