/*
 * Draws a small rounded top bar with two icon-and-label buttons, one for shadow and one for
 * sharing a screenshot, and passes their taps to the caller's callbacks. The bar's fill depends on
 * `hazeState`: with a state it gets the map blur effect, and without one it gets a translucent
 * theme background. Each button has its own remembered pressed flag. The press handler sets the
 * flag and then clears it after release, which dims that button to half opacity while it is held.
 * The callbacks run only from `onTap`, so a press that is cancelled still undims the button but
 * does not fire its action.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R

import dev.chrisbanes.haze.HazeState

import theme.currentTheme

/* ============================================================
 * 顶部：阴影 / 分享截图
 * ============================================================
 */
@Composable
fun MapTopBar(
    onShadowClick: () -> Unit,
    onShareClick: () -> Unit,
    hazeState: HazeState?,
    modifier: Modifier
) {
    // The theme supplies the shadow color and the fallback background color used below.
    val theme = currentTheme()

    // `remember` keeps these flags across recompositions. Each flag is written only by its own
    // button's press handler, and a change recomposes the button with the new alpha.
    var isShadowPressed by remember { mutableStateOf(false) }
    var isSharePressed by remember { mutableStateOf(false) }

    // TopBar 的矩形形状
    val tabShape = RoundedCornerShape(8.dp)

    // The shadow and the clip use the same `tabShape`, so the shadow's outline follows the 8dp
    // rounded corners. The shadow's spot color is the theme shadow color at half alpha.
    var tabModifier = modifier
        .shadow(
            elevation = 4.dp,
            shape = tabShape,
            spotColor = theme.shadowColor.copy(alpha = 0.5f)
        )
        .clip(tabShape)

    // The fill is added after `clip`, so the blur or background stays inside the rounded shape.
    // For example, a null `hazeState` gives the theme background at 0.8 alpha instead of a blur.
    tabModifier =
        if (hazeState != null) {
            tabModifier.then(
                Modifier.mapBlurEffect(hazeState)
            )
        } else {
            tabModifier.background(theme.backgroundColor.copy(alpha = 0.8f))
        }

    Box(modifier = tabModifier, contentAlignment = Alignment.TopStart) {
        // The row is fixed at 40dp high. Each button is 44dp wide and fills that height, so the
        // two buttons together span 88dp.
        Row(
            modifier = Modifier.height(40.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // ---------------- 阴影 ----------------
            Box(
                modifier = Modifier
                    .width(44.dp)
                    .fillMaxHeight()
                    .alpha(if (isShadowPressed) 0.5f else 1f)
                    .pointerInput(Unit) {
                        // `onPress` sets the flag, then suspends in `tryAwaitRelease` until the
                        // finger lifts or the gesture is cancelled. The flag is cleared in both
                        // cases, so the dim never sticks. The click callback lives only in
                        // `onTap`.
                        detectTapGestures(onPress = {
                            isShadowPressed = true
                            tryAwaitRelease()
                            isShadowPressed = false
                        },
                            onTap = {
                                onShadowClick()
                            })
                    }
                    .padding(vertical = 4.dp), contentAlignment = Alignment.Center
            ) {
                // The 4dp vertical padding on each side leaves 32dp of the 40dp row for this
                // stack: a 2dp spacer, the 16dp icon, a 4dp gap, the 8sp label and a closing 2dp
                // spacer.
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(Modifier.height(2.dp))
                    // The icon and the label share a fixed red tint that does not change with the
                    // theme.
                    Image(
                        painter = painterResource(id = R.drawable.shadow),
                        contentDescription = stringResource(R.string.map_control_shadow_desc),
                        modifier = Modifier.size(16.dp),
                        colorFilter = ColorFilter.tint(Color(0xFFE53935))
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = stringResource(R.string.map_control_shadow),
                        color = Color(0xFFE53935),
                        fontSize = 8.sp
                    )
                    Spacer(Modifier.height(2.dp))
                }
            }
            // ---------------- Snapshot ----------------
            Box(
                modifier = Modifier
                    .width(44.dp)
                    .fillMaxHeight()
                    .alpha(if (isSharePressed) 0.5f else 1f)
                    .pointerInput(Unit) {
                        // Same press and tap pattern as the shadow button, driving
                        // `isSharePressed` and `onShareClick`.
                        detectTapGestures(onPress = {
                            isSharePressed = true
                            tryAwaitRelease()
                            isSharePressed = false
                        }, onTap = { onShareClick() })
                    }
                    .padding(vertical = 4.dp), contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(Modifier.height(2.dp))
                    // This icon is 15dp, one dp smaller than the shadow icon, so this stack is 1dp
                    // shorter. It is still centered by the outer Box.
                    Image(
                        painter = painterResource(id = R.drawable.snapshot),
                        contentDescription = stringResource(R.string.desc_share_button),
                        modifier = Modifier.size(15.dp),
                        colorFilter = ColorFilter.tint(Color(0xFFE53935))
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = stringResource(R.string.label_share_screenshot),
                        color = Color(0xFFE53935),
                        fontSize = 8.sp
                    )
                    Spacer(Modifier.height(2.dp))
                }
            }
        }
    }
}
