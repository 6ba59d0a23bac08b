/*
 * Shows a full-screen share dialog that previews a route in one of three export modes and hands
 * the chosen image to a share or save action. ShareDialog keeps the export mode, a local
 * dark/light flag and the preview card's on-screen bounds in state. The segmented switch writes
 * the mode, and the preview area uses it to pick PosterCard, Trajectory3DCard or
 * MapWithElevationCard. Every share button calls captureMapBitmap with those same state holders,
 * so the image follows the mode and bounds current at tap time. captureMapBitmap either returns
 * the given screenshot or draws the host view into a bitmap and crops it to the bounds that the
 * shown card recorded during layout.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import theme.ThemeConfig
import app.prefs.PrefsStore
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.utils.ImageShareUtils
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import theme.currentThemeColors

/**
 * Stacks a bold value over a smaller, faded label, with colors for a dark or light card; the 3D
 * card's stats row uses one of these for each figure.
 */
@Composable
fun CardStatItem(
    label: String,
    value: String,
    isDark: Boolean
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = value,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            color = if (isDark) Color.White else Color(0xFF0F172A)
        )
        Spacer(Modifier.height(2.dp))
        Text(
            text = label,
            fontSize = 10.sp,
            color = if (isDark) Color.White.copy(alpha = 0.5f) else Color(0xFF64748B)
        )
    }
}

/**
 * Shows the map screenshot filling the card, with a semi-opaque elevation profile panel floating
 * over it that the user can long-press and drag. It draws nothing without a screenshot, which is
 * why captureMapBitmap returns null for this mode when there is none.
 */
@Composable
private fun MapWithElevationCard(
    bitmap: Bitmap?,
    points: List<StepDataRealmModel>,
    stateList: List<StayPoint>,
    totalDistance: Double,
    maxAltitude: Double,
    totalDuration: Double,
    totalStepCount: Int,
    endDate: LocalDate,
    themeName: String?,
    isDark: Boolean,
    modifier: Modifier
) {
    // With no screenshot nothing is composed and the preview area stays empty.
    if (bitmap == null) return
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current
    var cardSize by remember { mutableStateOf(IntSize.Zero) }
    var bitmapSize by remember { mutableStateOf(IntSize.Zero) }
    // The panel offset is kept in dp, not pixels. It starts 25dp left of and 75dp below the card's
    // top-left corner, and is converted to pixels only where the offset is applied.
    var bgOffsetX by remember { mutableStateOf(-25f) }
    var bgOffsetY by remember { mutableStateOf(75f) }
    // Base scale of the panel; it is multiplied with the drag lift below.
    var bgScale by remember { mutableStateOf(1f) }
    var isLongPressing by remember { mutableStateOf(false) }
    var isDragging by remember { mutableStateOf(false) }
    // dragStartOffset holds the panel position when the gesture began, and dragDelta holds the
    // movement summed since then, both in dp. Both are null outside a gesture, and onDrag ignores
    // events while the start is null.
    var dragStartOffset by remember { mutableStateOf<Offset?>(null) }
    var dragDelta by remember { mutableStateOf<Offset?>(null) }

    // The outline fades in over 220 ms while the panel is held or moved, and fades out on release,
    // by animating its alpha between 0 and 1.
    val borderAlpha by animateFloatAsState(
        targetValue = if (isDragging || isLongPressing) 1f else 0f,
        animationSpec = tween(durationMillis = 220),
        label = "borderAlpha"
    )
    // While dragging, the panel lifts to 104% size with an under-damped spring (damping 0.5) that
    // bounces slightly, then settles back to 100% on release.
    val scaleFactor by animateFloatAsState(
        targetValue = if (isDragging) 1.04f else 1f,
        animationSpec = spring(dampingRatio = 0.5f),
        label = "dragScale"
    )
    // Combined scale: for example, the 1.04 lift times the base 1 gives 1.04. It is applied in the
    // graphics layer, so it changes how the panel is drawn without changing its layout size or the
    // offset math.
    val panelScale = scaleFactor * bgScale

    Card(
        modifier = modifier,
        shape = RectangleShape,
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onSizeChanged { cardSize = it }
        ) {
            // The caller sizes this card to the bitmap's own width-to-height ratio, so Crop fills
            // it without visible trimming.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .onSizeChanged { bitmapSize = it },
                contentScale = ContentScale.Crop
            )
            // Elevation panel over the map: long-press to pick it up, then drag to move it
            val panelShape = RoundedCornerShape(12.dp)
            // This color also sets the outline, whose alpha follows the animated borderAlpha.
            val outlineColor = if (isDark) Color.White else Color(0xFF0F172A)
            // Modifier order matters. The offset comes first, so the whole panel moves. The size
            // is 60% of the card width at a 2:1 ratio, so a 300dp card gives a 180x90dp panel. The
            // graphics layer then scales the panel about its center. Clipping comes before the
            // background and border so both keep the rounded shape. Pointer input comes last,
            // inside that shaped area.
            Box(
                modifier = Modifier
                    .offset {
                        // The lambda is read during placement, so a drag moves the panel without
                        // re-measuring it. Stored dp are multiplied by density: -25dp at density 3
                        // becomes -75px.
                        IntOffset(
                            (bgOffsetX * density.density).roundToInt(),
                            (bgOffsetY * density.density).roundToInt()
                        )
                    }
                    .fillMaxWidth(0.6f)
                    .aspectRatio(2f)
                    .graphicsLayer {
                        scaleX = panelScale
                        scaleY = panelScale
                    }
                    .clip(panelShape)
                    .background(if (isDark) Color(0xFF1C1C1E).copy(alpha = 0.85f) else Color.White.copy(alpha = 0.85f))
                    .border(1.5.dp, outlineColor.copy(alpha = borderAlpha), panelShape)
                    .pointerInput(Unit) {
                        // Dragging begins only after a long press. onDragStart gives haptic
                        // feedback, shows the border and records the start position. isDragging
                        // turns on with the first movement, which starts the lift. dragAmount
                        // arrives in pixels, and dividing by density keeps the stored values in
                        // dp: 55px at density 2.75 adds 20dp. The position is rebuilt as start
                        // plus the summed delta, not added to the current position. Ending or
                        // cancelling resets all four values, so the next gesture starts clean.
                        detectDragGesturesAfterLongPress(
                            onDragStart = {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                isLongPressing = true
                                dragStartOffset = Offset(bgOffsetX, bgOffsetY)
                                dragDelta = Offset.Zero
                            },
                            onDragEnd = {
                                isDragging = false
                                isLongPressing = false
                                dragStartOffset = null
                                dragDelta = null
                            },
                            onDragCancel = {
                                isDragging = false
                                isLongPressing = false
                                dragStartOffset = null
                                dragDelta = null
                            },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                isDragging = true
                                val start = dragStartOffset ?: return@detectDragGesturesAfterLongPress
                                val delta = (dragDelta ?: Offset.Zero) + dragAmount / density.density
                                dragDelta = delta
                                bgOffsetX = start.x + delta.x
                                bgOffsetY = start.y + delta.y
                            }
                        )
                    }
            ) {
                val lineColor = if (isDark) Color.White else Color(0xFF0F172A)
                // The profile is one polyline drawn inside the panel with 8dp padding, with point
                // index on the x axis and altitude on the y axis.
                androidx.compose.foundation.Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp)
                ) {
                    val altitudes = points.map { it.altitude }
                    // Fewer than two altitudes cannot form a line, so the panel stays empty.
                    if (altitudes.size < 2) return@Canvas
                    val minAltitude = altitudes.min()
                    // A flat route would divide by zero. A range of 1.0 keeps the math defined and
                    // puts every point on the bottom edge, since each normalized value is then 0.
                    val range = (altitudes.max() - minAltitude).takeIf { it > 0.0 } ?: 1.0
                    val path = Path()
                    // Points are spaced evenly by index, not by distance or time. For altitudes
                    // 100, 150 and 125 on a 200x100 area, x is 0, 100 and 200 and y is 100, 0 and
                    // 50. The y axis is flipped so that higher ground sits nearer the top.
                    altitudes.forEachIndexed { index, altitude ->
                        val x = size.width * index / (altitudes.size - 1)
                        val y = size.height * (1f - ((altitude - minAltitude) / range).toFloat())
                        // The first point starts the path and each later point extends it with a
                        // straight segment.
                        if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
                    }
                    drawPath(path, lineColor, style = Stroke(width = 2.dp.toPx()))
                }
            }
        }
    }
}

/**
 * Shows the screenshot as a plain card for screenshot mode. In that mode the shared image is the
 * bitmap itself, not a capture of this card.
 */
@Composable
private fun PosterCard(
    bitmap: Bitmap?,
    modifier: Modifier
) {
    // No screenshot means no card; the mode is only chosen at start when a bitmap exists.
    if (bitmap == null) return
    Card(
        modifier = modifier,
        shape = RectangleShape,
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 8.dp
        )
    ) {
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Full-screen overlay on a blurred, tinted backdrop. Tapping the backdrop dismisses it, a preview
 * of the chosen export mode fills the free space, and a panel holds the mode switch, the close
 * button and the share targets. Landscape and tablets put the panel on the right, while portrait
 * puts it at the bottom as a sheet.
 */
@Composable
internal fun ShareDialog(
    bitmap: Bitmap?,
    onDismiss: () -> Unit,
    points: List<StepDataRealmModel>,
    stateList: List<StayPoint>,
    totalDistance: Double,
    maxAltitude: Double,
    totalDuration: Double,
    totalStepCount: Int,
    endDate: LocalDate?,
    themeName: String?,
    hazeState: HazeState?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val view = LocalView.current
    val configuration = LocalConfiguration.current
    // Tablets (smallest width >= 600dp) always use the two-column layout
    val isTablet = configuration.smallestScreenWidthDp >= 600
    // A tablet counts as landscape whatever its orientation, so it always gets the side-by-side
    // layout.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE || isTablet
    val themeColors = currentThemeColors()
    // Local copy so the theme can be toggled inside the dialog
    var isDark by remember(themeColors.isDark) { mutableStateOf(themeColors.isDark) }
    // Read from preferences when first composed; after that, only the 3D card's badge flips it,
    // and the 3D view receives it as showStartPoint.
    var mapStateEnabled by remember { mutableStateOf(PrefsStore.sharedInstance.isMapStateEnabled) }
    val panelColor = if (isDark) Color(0xFF1C1C1E) else Color.White
    val closeTint = if (isDark) Color.White else Color(0xFF1E293B)
    // The scrim color is used as the tint of the backdrop blur, darker in dark mode so the preview
    // stands out.
    val scrimColor = if (isDark) {
        Color.Black.copy(alpha = 0.6f)
    } else {
        Color.Black.copy(alpha = 0.35f)
    }
    // Starts in screenshot mode when there is a screenshot and in 3D mode when there is none,
    // since the other two modes draw nothing without one. The state object itself is kept, rather
    // than only its value, so captureMapBitmap reads the mode current at tap time.
    val exportModeState = remember {
        mutableStateOf(if (bitmap != null) MapExportMode.SCREENSHOT else MapExportMode.TRAJECTORY_3D)
    }
    var exportMode by exportModeState
    val density = LocalDensity.current
    // Bounds of the shown card in root coordinates, written by the card's layout callback and read
    // by captureMapBitmap to crop the capture. It starts empty, and captureMapBitmap treats an
    // empty rect as a request to share the whole capture.
    val selectionRectState = remember { mutableStateOf(Rect.Zero) }
    var selectionRect by selectionRectState
    // With no end date given, today's date in the device time zone is computed once and kept
    // across recompositions.
    val displayDate = endDate ?: remember {
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    }
    val effectiveHazeState = hazeState ?: HazeState()

    // The backdrop blurs whatever the haze state's source draws, with a 24dp radius, the scrim
    // tint and no noise. Its click handler has no ripple and closes the dialog, so inner areas add
    // empty click handlers to keep their taps from reaching it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .hazeEffect(
                state = effectiveHazeState,
                style = HazeStyle(
                    backgroundColor = Color.Transparent,
                    tint = HazeTint(scrimColor),
                    blurRadius = 24.dp,
                    noiseFactor = 0f
                )
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onDismiss() }
            )
    ) {
        // Fallback preview aspect ratio when there is no screenshot
        val fallbackAspect = 0.47368422f
        // Both branches show the same preview cards and share targets; only the arrangement and
        // preview sizes differ. Here the full-size row carries an empty click handler, so every
        // tap in this layout stops there, and closing goes through the close button.
        if (isLandscape) {
            // Landscape: preview on the left, share panel on the right
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {}
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The preview takes all the width left over after the fixed 360dp panel and
                // centers the card within it.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Screenshot-based cards follow the bitmap's width-to-height ratio, so
                    // 1080x2340 gives about 0.46. The fixed fallback applies only when there is no
                    // bitmap.
                    val aspect = if (bitmap != null) bitmap.width.toFloat() / bitmap.height else fallbackAspect
                    // Only the 3D and elevation cards report their bounds. In screenshot mode
                    // captureMapBitmap returns the screenshot unchanged and needs no crop.
                    when (exportMode) {
                        MapExportMode.SCREENSHOT -> PosterCard(
                            bitmap = bitmap,
                            modifier = Modifier
                                .fillMaxHeight()
                                .aspectRatio(aspect)
                                .background(Color.White)
                        )
                        // compact is true here because this preview is bound by height; it
                        // tightens the 3D card's header paddings, logo and text sizes.
                        MapExportMode.TRAJECTORY_3D -> Trajectory3DCard(
                            points = points,
                            stateList = stateList,
                            totalDistance = totalDistance,
                            maxAltitude = maxAltitude,
                            totalDuration = totalDuration,
                            totalStepCount = totalStepCount,
                            endDate = displayDate,
                            themeName = themeName,
                            isDark = isDark,
                            mapStateEnabled = mapStateEnabled,
                            onToggleDark = { isDark = !isDark },
                            onToggleMapState = { mapStateEnabled = !mapStateEnabled },
                            compact = true,
                            modifier = Modifier
                                .fillMaxHeight()
                                .aspectRatio(0.58064514f)
                                .onGloballyPositioned { selectionRect = it.boundsInRoot() }
                        )
                        MapExportMode.MAP_WITH_ELEVATION -> MapWithElevationCard(
                            bitmap = bitmap,
                            points = points,
                            stateList = stateList,
                            totalDistance = totalDistance,
                            maxAltitude = maxAltitude,
                            totalDuration = totalDuration,
                            totalStepCount = totalStepCount,
                            endDate = displayDate,
                            themeName = themeName,
                            isDark = isDark,
                            modifier = Modifier
                                .fillMaxHeight()
                                .aspectRatio(aspect)
                                .onGloballyPositioned { selectionRect = it.boundsInRoot() }
                        )
                    }
                }

                // Rounded only on the left, the side facing the preview.
                val panelShape = RoundedCornerShape(topStart = 32.dp, bottomStart = 32.dp)
                // The shadow is dropped in dark mode, where it would not show against the dark
                // backdrop.
                Column(
                    modifier = Modifier
                        .width(360.dp)
                        .fillMaxHeight()
                        .shadow(
                            elevation = if (isDark) 0.dp else 16.dp,
                            shape = panelShape,
                            spotColor = Color.Black.copy(alpha = 0.12f)
                        )
                        .clip(panelShape)
                        .background(panelColor)
                        .padding(horizontal = 20.dp, vertical = 24.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The switch writes the shared mode state, which swaps the preview card
                        // and changes what captureMapBitmap produces.
                        ShareTypeSegmentedSwitch(
                            selected = exportMode,
                            isDark = isDark,
                            onSelect = { exportMode = it }
                        )
                        IconButton(onClick = onDismiss, modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Default.Close, contentDescription = null, tint = closeTint)
                        }
                    }
                    Spacer(Modifier.height(28.dp))
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(24.dp)
                    ) {
                        // Share targets are split over two rows in this panel; the portrait sheet
                        // puts all five in one row.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // Each target builds its image only when tapped. When captureMapBitmap
                            // yields null, the action is skipped and the tap has no effect.
                            ShareIconItem(R.drawable.ic_wechat, stringResource(R.string.share_wechat), Color(0xFF07C160), isDark) {
                                captureMapBitmap(bitmap, exportModeState, view, density, selectionRectState)
                                    ?.let { ImageShareUtils.shareToWeChat(context, it) }
                            }
                            ShareIconItem(R.drawable.ic_moments, stringResource(R.string.share_moments), Color(0xFF07C160), isDark) {
                                captureMapBitmap(bitmap, exportModeState, view, density, selectionRectState)
                                    ?.let { ImageShareUtils.shareToMoments(context, it) }
                            }
                            ShareIconItem(R.drawable.ic_qq, stringResource(R.string.share_qq), Color(0xFF12B7F5), isDark) {
                                captureMapBitmap(bitmap, exportModeState, view, density, selectionRectState)
                                    ?.let { ImageShareUtils.shareToQQ(context, it) }
                            }
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(32.dp)
                        ) {
                            ShareIconItem(R.drawable.ic_more_share, stringResource(R.string.share_other), Color(0xFF8E8E93), isDark) {
                                captureMapBitmap(bitmap, exportModeState, view, density, selectionRectState)
                                    ?.let { ImageShareUtils.shareToOther(context, it) }
                            }
                            ShareIconItem(R.drawable.ic_save, stringResource(R.string.share_save), Color(0xFF00C8B4), isDark) {
                                captureMapBitmap(bitmap, exportModeState, view, density, selectionRectState)
                                    ?.let { ImageShareUtils.saveToGallery(context, it) }
                            }
                        }
                    }
                    // The weighted spacer takes all remaining height, pushing the slogan to the
                    // bottom of the panel.
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = stringResource(R.string.share_slogan),
                        fontSize = 12.sp,
                        color = themeColors.textColor.copy(alpha = 0.3f),
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    )
                }
            }
        } else {
            // Portrait: preview on top, share sheet below
            Column(modifier = Modifier.fillMaxSize()) {
                // The preview takes the height left above the sheet and centers the card with 16dp
                // above and below.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp)
                        .padding(top = 16.dp, bottom = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Same ratio rule as the landscape preview: the bitmap's own ratio, or the
                    // fallback when there is no bitmap.
                    val aspect = if (bitmap != null) bitmap.width.toFloat() / bitmap.height else fallbackAspect
                    when (exportMode) {
                        MapExportMode.SCREENSHOT -> PosterCard(
                            bitmap = bitmap,
                            modifier = Modifier
                                .fillMaxWidth(0.85f)
                                .aspectRatio(aspect)
                                .background(Color.White)
                        )
                        // The portrait 3D card is bound by width, so it uses the roomier,
                        // non-compact header.
                        MapExportMode.TRAJECTORY_3D -> Trajectory3DCard(
                            points = points,
                            stateList = stateList,
                            totalDistance = totalDistance,
                            maxAltitude = maxAltitude,
                            totalDuration = totalDuration,
                            totalStepCount = totalStepCount,
                            endDate = displayDate,
                            themeName = themeName,
                            isDark = isDark,
                            mapStateEnabled = mapStateEnabled,
                            onToggleDark = { isDark = !isDark },
                            onToggleMapState = { mapStateEnabled = !mapStateEnabled },
                            compact = false,
                            modifier = Modifier
                                .fillMaxWidth(0.92f)
                                .aspectRatio(0.58064514f)
                                .onGloballyPositioned { selectionRect = it.boundsInRoot() }
                        )
                        MapExportMode.MAP_WITH_ELEVATION -> MapWithElevationCard(
                            bitmap = bitmap,
                            points = points,
                            stateList = stateList,
                            totalDistance = totalDistance,
                            maxAltitude = maxAltitude,
                            totalDuration = totalDuration,
                            totalStepCount = totalStepCount,
                            endDate = displayDate,
                            themeName = themeName,
                            isDark = isDark,
                            modifier = Modifier
                                .fillMaxWidth(0.85f)
                                .aspectRatio(aspect)
                                .onGloballyPositioned { selectionRect = it.boundsInRoot() }
                        )
                    }
                }

                // Rounded only at the top, where the sheet meets the preview.
                val sheetShape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)
                // The empty click handler keeps taps on the sheet from reaching the backdrop,
                // which would dismiss the dialog. It is placed before shadow and clip so the whole
                // sheet area is covered.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = {}
                        )
                        .shadow(
                            elevation = if (isDark) 0.dp else 16.dp,
                            shape = sheetShape,
                            spotColor = Color.Black.copy(alpha = 0.12f)
                        )
                        .clip(sheetShape)
                        .background(panelColor)
                        .padding(top = 14.dp)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 18.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ShareTypeSegmentedSwitch(
                            selected = exportMode,
                            isDark = isDark,
                            onSelect = { exportMode = it }
                        )
                        IconButton(onClick = onDismiss, modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Default.Close, contentDescription = null, tint = closeTint)
                        }
                    }
                    Spacer(Modifier.height(14.dp))
                    // SpaceAround spreads all five targets evenly across one row, with half-size
                    // gaps at the ends.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .padding(bottom = 22.dp),
                        horizontalArrangement = Arrangement.SpaceAround
                    ) {
                        ShareIconItem(R.drawable.ic_wechat, stringResource(R.string.share_wechat), Color(0xFF07C160), isDark) {
                            captureMapBitmap(bitmap, exportModeState, view, density, selectionRectState)
                                ?.let { ImageShareUtils.shareToWeChat(context, it) }
                        }
                        ShareIconItem(R.drawable.ic_moments, stringResource(R.string.share_moments), Color(0xFF07C160), isDark) {
                            captureMapBitmap(bitmap, exportModeState, view, density, selectionRectState)
                                ?.let { ImageShareUtils.shareToMoments(context, it) }
                        }
                        ShareIconItem(R.drawable.ic_qq, stringResource(R.string.share_qq), Color(0xFF12B7F5), isDark) {
                            captureMapBitmap(bitmap, exportModeState, view, density, selectionRectState)
                                ?.let { ImageShareUtils.shareToQQ(context, it) }
                        }
                        ShareIconItem(R.drawable.ic_more_share, stringResource(R.string.share_other), Color(0xFF8E8E93), isDark) {
                            captureMapBitmap(bitmap, exportModeState, view, density, selectionRectState)
                                ?.let { ImageShareUtils.shareToOther(context, it) }
                        }
                        ShareIconItem(R.drawable.ic_save, stringResource(R.string.share_save), Color(0xFF00C8B4), isDark) {
                            captureMapBitmap(bitmap, exportModeState, view, density, selectionRectState)
                                ?.let { ImageShareUtils.saveToGallery(context, it) }
                        }
                    }
                    // Adds the navigation bar height below the icons, so the sheet's background
                    // reaches the screen bottom while the icons stay above the bar.
                    Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
                }
            }
        }
    }
}

/**
 * Returns the image to share: the screenshot itself, or for the other modes a capture of
 * [view] cropped to the selected card bounds, with rounded corners for the 3D card.
 */
fun captureMapBitmap(
    source: Bitmap?,
    exportModeState: MutableState<MapExportMode>,
    view: View,
    density: Density,
    selectionRectState: MutableState<Rect>
): Bitmap? {
    // Screenshot mode shares the given bitmap unchanged, which is null when there is none.
    if (exportModeState.value == MapExportMode.SCREENSHOT) return source
    // The map-plus-elevation card draws nothing without the screenshot, so nothing is shared then.
    if (exportModeState.value == MapExportMode.MAP_WITH_ELEVATION && source == null) return null

    // Draws the whole host view, dialog included, into a new full-size ARGB bitmap. Any failure,
    // such as createBitmap rejecting a zero-size view, is printed and falls back to the source
    // bitmap, which may itself be null.
    val fullBitmap = try {
        val result = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(result))
        result
    } catch (e: Exception) {
        e.printStackTrace()
        null
    } ?: return source

    // The crop relies on the card's root bounds lining up with the pixels of the captured host
    // view, since both are measured from the view's top-left.
    val selectionRect = selectionRectState.value
    // Card not laid out yet: share the whole capture
    if (selectionRect.width <= 0f || selectionRect.height <= 0f) return fullBitmap

    // Edges are clamped to the bitmap. For a 1080x2340 capture and bounds of left 87.6, top 310.2,
    // width 993.6 and height 1712.4, the crop is left 87, top 310, width 993 and height 1712. A
    // card that runs off the right edge, with left 1000 and width 200, shrinks to width 80.
    val cropLeft = selectionRect.left.toInt().coerceIn(0, fullBitmap.width - 1)
    val cropTop = selectionRect.top.toInt().coerceIn(0, fullBitmap.height - 1)
    val cropWidth = selectionRect.width.toInt().coerceAtMost(fullBitmap.width - cropLeft)
    val cropHeight = selectionRect.height.toInt().coerceAtMost(fullBitmap.height - cropTop)

    // A width or height under one pixel truncates to zero, and then the whole capture is shared
    // instead.
    if (cropWidth <= 0 || cropHeight <= 0) return fullBitmap
    // Copies the card's region out of the full capture, so the shared image holds the card alone,
    // without the dialog around it.
    val cropped = Bitmap.createBitmap(fullBitmap, cropLeft, cropTop, cropWidth, cropHeight)
    // The 22dp radius matches the Trajectory3DCard card shape, so the shared image keeps the same
    // rounded outline as the preview. The map-plus-elevation card is rectangular and stays so.
    if (exportModeState.value != MapExportMode.TRAJECTORY_3D) return cropped
    // The radius is converted with the current density, so 22dp at density 3 gives 66px.
    return ImageShareUtils.roundCorners(cropped, with(density) { 22.dp.toPx() })
}

/**
 * A round, colored icon with a label beneath it. The whole column is the tap target, with no
 * ripple.
 */
@Composable
private fun ShareIconItem(
    iconRes: Int,
    label: String,
    bgColor: Color,
    isDark: Boolean,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = 4.dp)
    ) {
        // A 52dp box clipped with a 26dp corner radius, half its size, so it renders as a circle.
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(26.dp))
                .background(bgColor),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = label,
                modifier = Modifier.size(26.dp),
                tint = Color.White
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = label,
            fontSize = 12.sp,
            color = if (isDark) Color.White.copy(alpha = 0.75f) else Color(0xFF334155)
        )
    }
}

/**
 * Three-segment picker for the export mode. The selected segment gets a raised fill and bold text,
 * and the others stay transparent over the track. It only reports taps through onSelect; the
 * caller owns the selection and passes it back as selected.
 */
@Composable
private fun ShareTypeSegmentedSwitch(
    selected: MapExportMode,
    isDark: Boolean,
    onSelect: (MapExportMode) -> Unit,
    modifier: Modifier = Modifier
) {
    // The track is a flat tint behind all segments; its 2.5dp padding leaves a rim around the
    // selected fill.
    val trackColor = Color(if (isDark) 0xFF2C2C2E else 0xFFF1F5F9)
    val selectedBg = if (isDark) Color(0xFF3A3A3C) else Color.White
    val selectedText = if (isDark) Color.White else Color(0xFF0F172A)
    val unselectedText = if (isDark) Color.White.copy(alpha = 0.55f) else Color(0xFF64748B)
    val segmentShape = RoundedCornerShape(9.dp)
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(trackColor)
            .padding(2.5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each segment follows the same order. The shadow appears only when the segment is
        // selected in light mode. Clipping precedes the background and click so the fill and the
        // touch area are rounded. The padding comes after clickable, so it is part of the tap
        // target.
        val isScreenshot = selected == MapExportMode.SCREENSHOT
        Box(
            modifier = Modifier
                .shadow(
                    elevation = if (isScreenshot && !isDark) 2.dp else 0.dp,
                    shape = segmentShape,
                    spotColor = Color.Black.copy(alpha = 0.12f)
                )
                .clip(segmentShape)
                .background(if (isScreenshot) selectedBg else Color.Transparent)
                .clickable { onSelect(MapExportMode.SCREENSHOT) }
                .padding(horizontal = 10.dp, vertical = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "\u5730\u56fe\u622a\u56fe",
                fontSize = 12.5.sp,
                fontWeight = if (isScreenshot) FontWeight.Bold else FontWeight.Normal,
                color = if (isScreenshot) selectedText else unselectedText
            )
        }

        // Same pattern as the screenshot segment, for the 3D mode.
        val isTrajectory = selected == MapExportMode.TRAJECTORY_3D
        Box(
            modifier = Modifier
                .shadow(
                    elevation = if (isTrajectory && !isDark) 2.dp else 0.dp,
                    shape = segmentShape,
                    spotColor = Color.Black.copy(alpha = 0.12f)
                )
                .clip(segmentShape)
                .background(if (isTrajectory) selectedBg else Color.Transparent)
                .clickable { onSelect(MapExportMode.TRAJECTORY_3D) }
                .padding(horizontal = 10.dp, vertical = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "3D \u8f68\u8ff9",
                fontSize = 12.5.sp,
                fontWeight = if (isTrajectory) FontWeight.Bold else FontWeight.Normal,
                color = if (isTrajectory) selectedText else unselectedText
            )
        }

        // Same pattern again, for the map-plus-elevation mode.
        val isElevation = selected == MapExportMode.MAP_WITH_ELEVATION
        Box(
            modifier = Modifier
                .shadow(
                    elevation = if (isElevation && !isDark) 2.dp else 0.dp,
                    shape = segmentShape,
                    spotColor = Color.Black.copy(alpha = 0.12f)
                )
                .clip(segmentShape)
                .background(if (isElevation) selectedBg else Color.Transparent)
                .clickable { onSelect(MapExportMode.MAP_WITH_ELEVATION) }
                .padding(horizontal = 10.dp, vertical = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "\u5730\u56fe+\u6d77\u62d4",
                fontSize = 12.5.sp,
                fontWeight = if (isElevation) FontWeight.Bold else FontWeight.Normal,
                color = if (isElevation) selectedText else unselectedText
            )
        }
    }
}

/**
 * Rounded card with a header, an interactive 3D route view and a stats row. compact tightens the
 * header for the landscape preview. What gets shared is this card's drawn output, cropped from a
 * screen capture, not its data.
 */
@Composable
private fun Trajectory3DCard(
    points: List<StepDataRealmModel>,
    stateList: List<StayPoint>,
    totalDistance: Double,
    maxAltitude: Double,
    totalDuration: Double,
    totalStepCount: Int,
    endDate: LocalDate,
    themeName: String?,
    isDark: Boolean,
    mapStateEnabled: Boolean,
    onToggleDark: () -> Unit,
    onToggleMapState: () -> Unit,
    compact: Boolean,
    modifier: Modifier
) {
    // The 22dp radius must stay equal to the rounding radius in captureMapBitmap, or the shared
    // image's corners will not match the preview.
    val cardShape = RoundedCornerShape(22.dp)
    // A three-stop vertical gradient, darkening downward in dark mode and greying slightly
    // downward in light mode.
    val bgBrush = if (isDark) {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF1B1C23),
                Color(0xFF111217),
                Color(0xFF0C0D10)
            )
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFFFFFFFF),
                Color(0xFFF8FAFC),
                Color(0xFFF1F5F9)
            )
        )
    }
    // The shadow comes before the clip, so it is drawn outside the rounded outline instead of
    // being cut off; in dark mode it is much stronger so it still reads.
    Box(
        modifier = modifier
            .shadow(
                elevation = 16.dp,
                shape = cardShape,
                spotColor = Color.Black.copy(alpha = if (isDark) 0.8f else 0.15f)
            )
            .clip(cardShape)
            .background(bgBrush)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Header row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = if (compact) 10.dp else 18.dp, vertical = if (compact) 8.dp else 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // With fill = false, the logo and title block shrink to their content but can
                // still give way to the badges, and the title's ellipsis absorbs any overflow.
                Row(modifier = Modifier.weight(1f, fill = false), verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(id = R.drawable.app_logo),
                        contentDescription = "Logo",
                        modifier = Modifier
                            .size(if (compact) 22.dp else 28.dp)
                            .clip(RoundedCornerShape(6.dp))
                    )
                    Spacer(Modifier.width(if (compact) 4.dp else 8.dp))
                    Column(modifier = Modifier.weight(1f, fill = false)) {
                        Text(
                            text = stringResource(R.string.trajectory_3d_elevation_map),
                            fontSize = if (compact) 12.sp else 14.sp,
                            fontWeight = FontWeight.Bold,
                            color = if (isDark) Color.White else Color(0xFF0F172A),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // A non-empty theme name replaces the date. Otherwise the end date prints
                        // as zero-padded year.month.day.
                        Text(
                            text = if (!themeName.isNullOrEmpty()) themeName
                            else "%04d.%02d.%02d".format(endDate.year, endDate.monthNumber, endDate.dayOfMonth),
                            fontSize = if (compact) 9.sp else 11.sp,
                            color = if (isDark) Color.White.copy(alpha = 0.5f) else Color(0xFF64748B),
                            maxLines = 1
                        )
                    }
                }
                Spacer(Modifier.width(if (compact) 4.dp else 8.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Both badges call back into ShareDialog, which owns the flags and passes the
                    // new values back down.
                    PlaceNamesToggleBadge(mapStateEnabled, isDark, onToggleMapState, !compact)
                    ThemeToggleBadge(isDark, onToggleDark, !compact)
                }
            }

            // 3D map area
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                // The flag flipped by the first badge is passed as showStartPoint, and the card's
                // dark flag chooses the 3D view's theme.
                Trajectory3DVisualView(
                    rawPoints = points,
                    stayPoints = stateList,
                    showStartPoint = mapStateEnabled,
                    themeConfig = if (isDark) ThemeConfig.DARK else ThemeConfig.LIGHT,
                    boxModifier = Modifier.fillMaxSize()
                )

                // The gesture hint is overlaid at the bottom of the 3D area, faded so it does not
                // compete with the route.
                Text(
                    text = stringResource(R.string.trajectory_3d_gesture_hint),
                    fontSize = 10.sp,
                    color = if (isDark) Color.White.copy(alpha = 0.35f) else Color(0xFF64748B).copy(alpha = 0.7f),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 4.dp)
                )
            }

            // Stats row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (isDark) Color.White.copy(alpha = 0.05f) else Color.Black.copy(alpha = 0.04f))
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Distance is shown in km with two decimals from 1000 upward, and in whole meters
                // below that. For example, 1534.7 gives "1.53 km" and 840.4 gives "840 m".
                // Locale.US keeps the decimal point fixed.
                val distText = if (totalDistance >= 1000.0) {
                    String.format(Locale.US, "%.2f km", totalDistance / 1000.0)
                } else {
                    String.format(Locale.US, "%.0f m", totalDistance)
                }
                CardStatItem(stringResource(R.string.stats_total_distance), distText, isDark)

                // Fall back to the highest non-zero point altitude when none is given
                val maxAlt = if (maxAltitude > 0.0) {
                    maxAltitude
                } else {
                    // Zero altitudes are skipped, so empty or all-zero points give 0.0, and the
                    // stat then shows "--".
                    points.filter { it.altitude != 0.0 }.maxOfOrNull { it.altitude } ?: 0.0
                }
                // Rounded to whole meters, so 1234.6 gives "1235 m".
                val altText = if (maxAlt > 0.0) "${maxAlt.roundToInt()} m" else "--"
                CardStatItem(stringResource(R.string.stats_label_max_altitude), altText, isDark)

                // totalDuration is treated as hours: 1.5 gives 90 minutes, split into 1 hour and
                // 30 minutes. Hours take precedence, so exactly 60 minutes uses the hours format.
                // Anything under half a minute rounds to 0 and shows the less-than-a-minute text.
                val totalMinutes = (totalDuration * 60).roundToInt()
                val hours = totalMinutes / 60
                val minutes = totalMinutes % 60
                val durationText = when {
                    hours > 0 -> stringResource(R.string.duration_format_hm, hours, minutes)
                    minutes > 0 -> stringResource(R.string.duration_format_m, minutes)
                    else -> stringResource(R.string.duration_less_than_1m)
                }
                CardStatItem(stringResource(R.string.stats_total_duration), durationText, isDark)

                // A step count of zero or less falls back to the number of points, shown under the
                // track-points label.
                val stepText = (if (totalStepCount > 0) totalStepCount else points.size).toString()
                CardStatItem(stringResource(R.string.stats_track_points), stepText, isDark)
            }
        }
    }
}
