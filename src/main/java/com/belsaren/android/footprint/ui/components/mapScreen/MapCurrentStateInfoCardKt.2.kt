package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.distinctUntilChanged
import app.prefs.PrefsStore
import dev.chrisbanes.haze.HazeState
import theme.ThemeProvider

@Composable
fun MapCurrentStateInfoCard(
    zoom: Float,
    currentBearing: Float,
    mapCurrentLatitude: Double,
    mapCurrentLongitude: Double,
    mapBlurState: HazeState?,
    modifier: Modifier = Modifier
) {
    val themeConfig = ThemeProvider.current()
    // Clamped to 0..2, so a stale or corrupt stored index always starts the pager on an existing
    // page. It is read only once, when this composable first enters composition.
    val savedCurrentStateInfoCardPage =
        remember { PrefsStore.sharedInstance.savedCurrentStateInfoCardPage.coerceIn(0, 2) }
    val pagerState = rememberPagerState(
        savedCurrentStateInfoCardPage,
        pageCount = { 4 }
    )

    // Keyed on pagerState so a single collector persists the page, writing the preference only
    // when the current page actually changes.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }
            .distinctUntilChanged()
            .collect { page ->
                PrefsStore.sharedInstance.savedCurrentStateInfoCardPage = page
            }
    }

    var isExpanded by remember { mutableStateOf(false) }
    var currentGeoAddress by remember { mutableStateOf("") }
    var isLookingUpGeocode by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val density = LocalDensity.current
    // Font scale is capped at 1.2 for everything inside the card. For example, a system scale of
    // 1.5 renders as 1.2 while pixel density stays unchanged.
    val maxAllowedFontScale = 1.2f
    val clampedDensity = if (density.fontScale > maxAllowedFontScale) {
        Density(density.density, maxAllowedFontScale)
    } else density

    // Restarts whenever expansion or coordinates change. A collapsed card skips it, and an
    // expanded card clears the address for each new position.
    LaunchedEffect(isExpanded, mapCurrentLatitude, mapCurrentLongitude) {
        if (!isExpanded) return@LaunchedEffect
        isLookingUpGeocode = true
        currentGeoAddress = ""
        isLookingUpGeocode = false
    }

    // Larger radius when expanded: 18dp versus 12dp.
    val cornerShape = RoundedCornerShape((if (isExpanded) 18 else 12).dp)

    CompositionLocalProvider(LocalDensity provides clampedDensity) {
        StyleableCard(
            modifier = modifier,
            shape = cornerShape,
            theme = themeConfig,
            blurState = mapBlurState,
            onClick = {
                isExpanded = !isExpanded
            }
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().animateContentSize()
            ) {
                // Pages are keyed by index, and overscroll is off, so dragging past page 0 or 3
                // shows no stretch.
                HorizontalPager(
                    state = pagerState,
                    contentPadding = PaddingValues(0.dp),
                    key = { it },
                    overscrollEffect = null
                ) { page ->
                    when (page) {
                        // Only this page receives the expansion flag and the address.
                        0 -> CurrentLocationCompactRow(
                            themeConfig, mapCurrentLatitude, mapCurrentLongitude,
                            isExpanded, currentGeoAddress, isLookingUpGeocode
                        )
                        1 -> AltitudeCompactRow(themeConfig)
                        2 -> SpeedCompactRow(themeConfig)
                        3 -> BatteryCompactRow(themeConfig)
                    }
                }

                // Expanded details stack below the pager, and animateContentSize animates the
                // height change.
                if (isExpanded) {
                    Spacer(Modifier.height(2.dp))

                    CurrentLocationExpandedRow(
                        config = themeConfig,
                        mapCurrentLatitude = mapCurrentLatitude,
                        mapCurrentLongitude = mapCurrentLongitude,
                        isLookingUp = isLookingUpGeocode,
                        currentGeoAddress = currentGeoAddress,
                        onRefreshClick = { isLookingUpGeocode = true },
                    )

                    Spacer(Modifier.height(5.dp))

                    TripStatsRow(
                        modifier = Modifier.fillMaxWidth(),
                        theme = themeConfig
                    )

                    GpsAccuracySection(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 6.dp)
                    )
                }
            }
        }
    }
}

/**
 * Single-line text that shrinks its font size by [step] until it fits,
 * staying hidden until the final size is found.
 */
@Composable
fun AutoScaleText(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    minFontSize: TextUnit,
    maxFontSize: TextUnit,
    step: TextUnit = 0.5.sp
) {
    // Keyed on text and maxFontSize, so new text restarts at the maximum size and stays hidden
    // until it is fitted again.
    var fontSize by remember(text, maxFontSize) { mutableStateOf(maxFontSize) }
    var readyToDraw by remember(text, maxFontSize) { mutableStateOf(false) }
    Text(
        text = text,
        modifier = modifier.drawWithContent { if (readyToDraw) drawContent() },
        style = style.copy(fontSize = fontSize),
        maxLines = 1,
        softWrap = false,
        onTextLayout = { result ->
            if (result.didOverflowWidth && fontSize.value - step.value >= minFontSize.value) {
                // Changing fontSize triggers a new layout and another onTextLayout call.
                fontSize = (fontSize.value - step.value).sp
            } else {
                // Also reached at the minimum size, so the text may still overflow and is drawn
                // clipped.
                readyToDraw = true
            }
        }
    )
}
