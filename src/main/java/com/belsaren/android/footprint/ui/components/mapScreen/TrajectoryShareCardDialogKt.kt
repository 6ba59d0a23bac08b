/*
 * Draws a shareable poster card of one trajectory inside a full-screen overlay and turns the card
 * as drawn on screen into a bitmap for sharing or saving. TrajectoryShareCardDialog owns the
 * dark-theme and place-name toggles and passes them down to CardPosterContent, which draws a
 * header, a 3D trajectory canvas and a stats footer. The dialog uses a side-by-side layout for
 * landscape or wide screens and a stacked layout with a bottom share sheet otherwise. In both
 * layouts the card writes its window bounds into the shared cardRect state. A share button calls
 * captureAndShare, which uses captureCroppedBitmap to draw the host view, crop it to cardRect and
 * round the corners, then passes the result to ImageShareUtils.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import theme.ThemeConfig
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.clipRounded
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.spacerHeight
import com.belsaren.android.footprint.utils.ImageShareUtils
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import kotlin.math.min
import kotlin.math.roundToInt
import app.prefs.PrefsStore
import theme.currentThemeProvider

/**
 * Builds the poster card: a header with logo, title, date and two toggle badges, a weighted 3D
 * trajectory area, and a footer with four stats. The toggles only call back to the caller, so
 * isDark and showPlaceNames must be held as state by the caller for a tap to redraw the card.
 * compact shrinks paddings, logo and fonts and collapses the badges. Distance at or above 1000 m
 * is shown in km with two decimals (1534 becomes "1.53 km"); below that it is rounded to whole
 * metres (850.4 becomes "850 m").
 */
@Composable
fun CardPosterContent(
    points: List<StepDataRealmModel>,
    labels: List<StayPoint>,
    distance: Double,
    maxAltitude: Double,
    durationHours: Double,
    trackPointCount: Int,
    date: LocalDate,
    isDark: Boolean,
    showPlaceNames: Boolean,
    onThemeToggle: () -> Unit,
    onPlaceNamesToggle: () -> Unit,
    compact: Boolean,
    modifier: Modifier
) {
    // The 22 dp radius is shared by the shadow, the clipRounded(22f) clip and the corner rounding
    // in captureCroppedBitmap, so a captured image has the same corners as the card on screen;
    // change all three together.
    val shape = RoundedCornerShape(22.dp)
    // The shadow comes before the clip so it is drawn outside the rounded outline; the gradient
    // then fills only the clipped area, using dark or light stops to match isDark.
    Box(
        modifier = modifier
            .shadow(
                elevation = 16.dp, shape = shape,
                spotColor = Color.Black.copy(alpha = if (isDark) 0.8f else 0.15f)
            )
            .clipRounded(22f)
            .background(
                if (isDark) Brush.verticalGradient(
                    listOf(
                        Color(0xFF1B1C23),
                        Color(0xFF111217),
                        Color(0xFF0C0D10)
                    )
                ) else Brush.verticalGradient(
                    listOf(
                        Color(0xFFFFFFFF),
                        Color(0xFFF8FAFC),
                        Color(0xFFF1F5F9)
                    )
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Children stack top to bottom; the canvas Box is the only weighted child, so it takes
        // whatever height the header and footer leave.
        Column(
            modifier = Modifier
                .fillMaxSize()
                ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ====================== Header ======================
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = if (compact) 10.dp else 18.dp, vertical = if (compact) 8.dp else 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Logo + title
                Row(
                    modifier = Modifier.weight(1f, fill = false),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The logo is 22 dp in compact mode and 28 dp otherwise, with small rounded
                    // corners.
                    Image(
                        painter = painterResource(R.drawable.app_logo),
                        contentDescription = "Logo",
                        modifier = Modifier
                            .size(if (compact) 22.dp else 28.dp)
                            .clipRounded(6f)
                    )
                    // Gap between the logo and the title column, narrower in compact mode.
                    Spacer(Modifier.width(if(compact) 4.dp else 8.dp))
                    // weight(1f, fill = false) lets the title column shrink when space is short,
                    // so the single-line title ellipsizes instead of pushing the toggle badges out
                    // of the header.
                    Column(modifier = Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // Title kept to one line with an ellipsis so a long translation cannot
                        // wrap and change the header height.
                        Text(
                            text = stringResource(R.string.trajectory_3d_elevation_map),
                            color = if (isDark) Color.White else Color(0xFF1E293B),
                            fontSize = if (compact) 12.sp else 15.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The date is printed as year.month.day with zero padding to four, two and
                        // two digits.
                        Text(
                            text = "%04d.%02d.%02d".format(date.year, date.monthNumber, date.dayOfMonth),
                            color = if (isDark) Color.White.copy(alpha = 0.5f) else Color(0xFF64748B),
                            fontSize = if (compact) 9.sp else 11.sp,
                            maxLines = 1
                        )
                    }
                }

                // Keeps a minimum gap between the title block and the badges, since SpaceBetween
                // alone adds nothing once the title has shrunk.
                Spacer(Modifier.width(if(compact) 4.dp else 8.dp))
                // Right buttons: place names + theme

                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Badges show their expanded form only when the card is not compact.
                    PlaceNamesToggleBadge(
                        namesShown = showPlaceNames,
                        isDark = isDark,
                        onToggle = onPlaceNamesToggle,
                        expanded = !compact
                    )
                    // Switches the card between dark and light through onThemeToggle; the state
                    // itself lives in the caller.
                    ThemeToggleBadge(
                        isDark = isDark,
                        onToggle = onThemeToggle,
                        expanded = !compact
                    )

                }
            }

            // ====================== Canvas: 3D Trajectory ======================
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // The place-name toggle also controls showStartPoint, and isDark chooses the
                // ThemeConfig, so both header toggles change what the 3D view draws.
                Trajectory3DVisualView(
                    rawPoints = points,
                    stayPoints = labels,
                    showStartPoint = showPlaceNames,
                    themeConfig = if (isDark) ThemeConfig.DARK else ThemeConfig.LIGHT,
                    boxModifier = Modifier.fillMaxSize()
                )
            }

            // ====================== Footer: Stats ======================
            val distanceStr = if (distance >= 1000) {
                "%.2f km".format(distance / 1000.0)
            } else {
                "%.0f m".format(distance)
            }
            // A positive maxAltitude is used as given; otherwise the peak is taken from the
            // points, ignoring exact 0.0 altitudes as missing readings. The elvis applies only to
            // that fallback, giving 0.0 when no point has a non-zero altitude.
            val peakAlt = if (maxAltitude > 0) maxAltitude else points.filter { it.altitude != 0.0 }.maxOfOrNull { it.altitude } ?: 0.0
            // A peak of zero or below, including a negative one from the points, is shown as "--";
            // otherwise it is rounded to whole metres.
            val altitudeStr = if (peakAlt > 0) "${peakAlt.roundToInt()} m" else "--"
            // The total is rounded to whole minutes before it is split, so the minutes part never
            // reads 60: 1.999 h gives 120 min, shown as 2 h 0 min, and 1.5 h gives 90 min, split
            // into 1 and 30.
            val durationMinutes = (durationHours * 60).roundToInt()
            // Whole hours from the rounded minute total.
            val durationInt = durationMinutes / 60
            // Minutes left after the whole hours.
            val durationMin = durationMinutes % 60
            // Hours and minutes when there is at least one hour; minutes alone below that; the
            // "less than 1 minute" string when rounding gives 0, such as 0.004 h giving 0.24 min
            // and so 0.
            val durationStr = if (durationInt > 0) {
                stringResource(R.string.duration_format_hm, durationInt, durationMin)
            } else if (durationMin > 0) {
                stringResource(R.string.duration_format_m, durationMin)
            } else {
                stringResource(R.string.duration_less_than_1m)
            }

            // A faint overlay that tints the stats strip slightly lighter on dark cards and
            // slightly darker on light ones.
            val statBg = if (isDark) Color.White.copy(alpha = 0.05f)
            else Color.Black.copy(alpha = 0.04f)

            // The first padding acts as an outer margin, then the clip and background shape the
            // tinted strip, and the last padding adds space inside the tinted area.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp)
                    .clipRounded(14f)
                    .background(statBg)
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The four stats appear in a fixed order; the point count comes from
                // trackPointCount, not from the size of points.
                CardStatItem(stringResource(R.string.stats_total_distance), distanceStr, isDark)
                CardStatItem(stringResource(R.string.stats_label_max_altitude), altitudeStr, isDark)
                CardStatItem(stringResource(R.string.stats_total_duration), durationStr, isDark)
                CardStatItem(stringResource(R.string.stats_track_points), trackPointCount.toString(), isDark)
            }
        }
    }
}

/**
 * One stat cell with the bold value above a smaller, dimmer label, centred horizontally.
 */
@Composable
fun CardStatItem(
    label: String,
    value: String,
    isDark: Boolean,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = value,
            color = if (isDark) Color.White else Color(0xFF0F172A),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
        // Small gap between the value and its label.
        Spacer(Modifier.height(2.dp))
        // Label colour is dimmer than the value so the number stands out.
        Text(
            text = label,
            color = if (isDark) Color.White.copy(alpha = 0.5f) else Color(0xFF64748B),
            fontSize = 10.sp
        )
    }
}

// ====================== Capture View ======================

// Draws the whole view into a bitmap and crops it to the card bounds with rounded corners.
fun captureCroppedBitmap(
    view: android.view.View,
    density: androidx.compose.ui.unit.Density,
    cardRect: MutableState<Rect>
): android.graphics.Bitmap? {
    // Draws the whole host view at its current size into an ARGB_8888 bitmap. Bitmap.createBitmap
    // throws for a zero width or height, for example before the view is laid out; any exception is
    // printed and the function returns null, so callers must handle a null result.
    val full = try {
        android.graphics.Bitmap.createBitmap(
            view.width,
            view.height,
            android.graphics.Bitmap.Config.ARGB_8888
        ).also { view.draw(android.graphics.Canvas(it)) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    } ?: return null

    // cardRect is Rect.Zero until the card has been laid out; with no usable bounds the full,
    // uncropped view bitmap is returned.
    if (cardRect.value.width <= 0 || cardRect.value.height <= 0) return full

    // Bounds are window coordinates from boundsInWindow, truncated to whole pixels and clamped so
    // the crop starts inside the bitmap; a left edge of -5 becomes 0.
    val x = cardRect.value.left.toInt().coerceIn(0, full.width - 1)
    // The top edge is clamped the same way, to between 0 and the last row.
    val y = cardRect.value.top.toInt().coerceIn(0, full.height - 1)
    // Width is cut to what remains right of x: with a 1080 px view, x = 40 and a 1100 px card, w =
    // min(1100, 1040) = 1040.
    val w = min(cardRect.value.width.toInt(), full.width - x)
    // Height is cut to what remains below y in the same way.
    val h = min(cardRect.value.height.toInt(), full.height - y)

    // A crop with no width or height left after clamping falls back to the full bitmap.
    return if (w > 0 && h > 0) {
        // Copies the card region into its own bitmap.
        val cropped = android.graphics.Bitmap.createBitmap(full, x, y, w, h)
        // Converts the card's 22 dp corner radius to pixels for this screen, for example 66 px at
        // density 3, so the image corners match the clip drawn on screen.
        val cornerRadiusPx = with(density) { 22.dp.toPx() }
        ImageShareUtils.roundCorners(cropped, cornerRadiusPx)
    } else full
}

// ====================== Main Dialog Composable ======================

/**
 * Full-screen dialog with trajectory share card and share buttons.
 *
 * @param points          Trajectory data points
 * @param labels          Marker / label points
 * @param distance        Total distance in meters
 * @param maxAltitude     Maximum altitude in meters
 * @param durationHours   Duration in hours
 * @param trackPointCount Number of track points
 * @param date            Date of the trajectory
 * @param onDismiss       Called when the dialog is dismissed
 * @param mapState        HazeState for background blur
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun TrajectoryShareCardDialog(
    points: List<StepDataRealmModel>,
    labels: List<StayPoint>,
    distance: Double,
    maxAltitude: Double,
    durationHours: Double,
    trackPointCount: Int,
    date: LocalDate,
    onDismiss: () -> Unit,
    mapState: HazeState?,
    modifier: Modifier = Modifier
) {
    // The context is handed to ImageShareUtils for each share or save action.
    val context = LocalContext.current
    // The view captured when sharing; captureCroppedBitmap draws this whole view and then crops
    // it.
    val view = LocalView.current
    // Read for orientation and screen size to pick a layout.
    val config = LocalConfiguration.current
    // Uses the wide layout in any landscape orientation, including a rotated phone, or when the
    // smallest screen width is at least 600 dp.
    val tablet = config.orientation == Configuration.ORIENTATION_LANDSCAPE || config.smallestScreenWidthDp >= 600
    // Gives the app's current theme, used as the starting value of the card's own theme.
    val themeProvider = currentThemeProvider()
    // Keyed on the app theme, so the card's dark/light toggle is reset to the app theme whenever
    // that theme changes; toggling here does not change the app theme.
    var isDark by remember(themeProvider.isDark) { mutableStateOf(themeProvider.isDark) }
    // Starts from the stored place-name preference; the toggle in the card only flips this local
    // state.
    var showPlaceNames by remember { mutableStateOf(PrefsStore.sharedInstance.mapShowAddressName) }
    // Needed to convert the corner radius into pixels during capture.
    val density = LocalDensity.current
    // Shared by both layouts: the card writes its window bounds here on each layout pass, and the
    // capture reads them to crop.
    val cardRect = remember { mutableStateOf(Rect.Zero) }

    // Captures on tap, so the image shows the card as currently drawn, with the chosen theme and
    // place names. Targets 0 to 4 come from the side panel and 5 to 9 from the bottom sheet, and
    // each pair maps to the same action; any other number captures but does nothing. A null
    // capture stops here without sharing.
    fun captureAndShare(target: Int) {
        // Returns early when the capture fails, so no share or save starts.
        val cropped = captureCroppedBitmap(view, density, cardRect) ?: return
        when (target) {
            0 -> ImageShareUtils.shareToWeChat(context, cropped)
            1 -> ImageShareUtils.shareToMoments(context, cropped)
            2 -> ImageShareUtils.shareToQQ(context, cropped)
            3 -> ImageShareUtils.shareToOther(context, cropped)
            4 -> ImageShareUtils.saveToGallery(context, cropped)
            5 -> ImageShareUtils.shareToWeChat(context, cropped)
            6 -> ImageShareUtils.shareToMoments(context, cropped)
            7 -> ImageShareUtils.shareToQQ(context, cropped)
            8 -> ImageShareUtils.shareToOther(context, cropped)
            9 -> ImageShareUtils.saveToGallery(context, cropped)
        }
    }

    // Background of the share panel or sheet, matching the card's dark or light choice rather than
    // the app theme.
    val bg = if (isDark)
        Color(0xFF1C1C1E)
    else
        Color.White

    // Tint for the close and back icons.
    val iconTint = if (isDark) Color.White else Color(0xFF1E293B)

    // Background mask using semi-transparent Box; Haze blur only when HazeState is available
    Box(
        modifier = modifier
            .fillMaxSize()
            .then(
                if (mapState != null) {
                    // With a HazeState the overlay blurs the content behind it by 24 dp under a
                    // black tint, stronger when dark; noise is turned off and the background is
                    // transparent so only the blur and tint show.
                    modifier.hazeEffect(
                        mapState,
                        style = HazeStyle(
                            backgroundColor = Color.Transparent,
                            tint = HazeTint(Color.Black.copy(alpha = if (isDark) 0.6f else 0.35f)),
                            blurRadius = 24.dp,
                            noiseFactor = 0f
                        )
                    )
                } else {
                    // Without a HazeState a plain, more opaque black scrim is used instead of the
                    // blur.
                    modifier.background(Color.Black.copy(alpha = if (isDark) 0.75f else 0.45f))
                }
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // A tap that reaches the overlay closes the dialog; indication is null so no
                // ripple is drawn over the whole screen.
                onDismiss()
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Wide screens put the card and the share panel side by side; otherwise the card sits
        // above a bottom share sheet.
        if (tablet) {
            // The empty clickable takes every tap over this full-size Row, including the empty
            // space around the card, so in this layout taps never reach the overlay's dismiss
            // handler and only the close button closes the dialog.
            Row(
                modifier = modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {

                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Left: card preview
                Box(
                    modifier = modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Compact card that fills the available height, with its width taken from the
                    // 18:31 ratio; a height of 620 px gives a width of 360 px.
                    // onGloballyPositioned keeps cardRect up to date for capture.
                    CardPosterContent(
                        points = points,
                        labels = labels,
                        distance = distance,
                        maxAltitude = maxAltitude,
                        durationHours = durationHours,
                        trackPointCount = trackPointCount,
                        date = date,
                        isDark = isDark,
                        showPlaceNames = showPlaceNames,
                        onThemeToggle = { isDark = !isDark },
                        onPlaceNamesToggle = { showPlaceNames = !showPlaceNames },
                        compact = true,
                        modifier = modifier
                            .fillMaxHeight()
                            .aspectRatio(18f / 31f)
                            .onGloballyPositioned { coords ->
                                cardRect.value = coords.boundsInWindow()
                            }
                    )
                }

                // Right: share buttons panel
                Column(
                    modifier = modifier
                        .width(360.dp)
                        .fillMaxHeight()
                        .shadow(
                            elevation = if(isDark) 0.dp else 16.dp,
                            shape = RoundedCornerShape(
                                topStart = 32.dp,
                                topEnd = 0.dp,
                                bottomEnd = 0.dp,
                                bottomStart = 32.dp
                            ),
                            spotColor = Color.Black.copy(alpha = 0.12f)
                        )
                        .clip(
                            RoundedCornerShape(
                                topStart = 32.dp,
                                topEnd = 0.dp,
                                bottomEnd = 0.dp,
                                bottomStart = 32.dp
                            )
                        )
                        .background(bg)
                        .padding(horizontal = 20.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Title on the left and a close button on the right.
                    Row(
                        modifier = modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Uses the same title string as the card header.
                        Text(
                            text = stringResource(R.string.trajectory_3d_elevation_map),
                            color = if (isDark) Color.White else Color(0xFF0F172A),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The close button calls onDismiss directly, since the Row's click handler
                        // blocks taps from reaching the overlay.
                        IconButton(
                            onClick = onDismiss,
                            modifier = modifier.size(32.dp)
                        ) {
                            // The close icon is tinted to match the panel theme.
                            Icon(
                                Icons.Filled.Close,
                                "关闭",
                                tint = iconTint,
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    }
                    // Vertical gap between the title row and the share buttons.
                    spacerHeight(28f, Modifier)

                    // Two rows 24 dp apart: the three app targets spread across the full width,
                    // then "more" and "save" packed from the start with 32 dp between them.
                    Column(
                        modifier = modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(24.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Messaging targets, sent as capture targets 0, 1 and 2.
                        Row(
                            modifier = modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            // 微信
                            ShareButtonItem(
                                iconRes = R.drawable.ic_wechat,
                                label = stringResource(R.string.share_wechat),
                                background = Color(0xFF07C160),
                                isDark = isDark
                            ) { captureAndShare(0) }

                            // 朋友圈
                            ShareButtonItem(
                                iconRes = R.drawable.ic_moments,
                                label = stringResource(R.string.share_moments),
                                background = Color(0xFF07C160),
                                isDark = isDark
                            ) { captureAndShare(1) }

                            // QQ
                            ShareButtonItem(
                                iconRes = R.drawable.ic_qq,
                                label = stringResource(R.string.share_qq),
                                background = Color(0xFF12B7F5),
                                isDark = isDark
                            ) { captureAndShare(2) }
                        }

                        // "Other" and save-to-gallery, sent as capture targets 3 and 4.
                        Row(
                            modifier = modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(32.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // 更多
                            ShareButtonItem(
                                iconRes = R.drawable.ic_more_share,
                                label = stringResource(R.string.share_other),
                                background = Color(0xFF8E8E93),
                                isDark = isDark
                            ) { captureAndShare(3) }

                            // 保存图片
                            ShareButtonItem(
                                iconRes = R.drawable.ic_save,
                                label = stringResource(R.string.share_save),
                                background = Color(0xFF00C8B4),
                                isDark = isDark
                            ) { captureAndShare(4) }
                        }
                    }
                }
            }
        } else {
            // Bottom arrangement keeps the sheet at the bottom edge, and the status-bar padding
            // stops the card from running under the status bar.
            Column(
                modifier = modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                // The weight gives the card area all the height above the sheet, less 12 dp side
                // and 16 dp top and bottom padding.
                Box(
                    modifier = modifier
                        .weight(1f)
                        .fillMaxWidth().padding(horizontal = 12.dp).padding(top = 16.dp, bottom = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Full-size card at 92% of the box width and an 18:31 ratio, so 1000 px of
                    // width gives a 920 px by about 1584 px card; it records its window bounds for
                    // capture the same way as the compact card.
                    CardPosterContent(
                        points = points,
                        labels = labels,
                        distance = distance,
                        maxAltitude = maxAltitude,
                        durationHours = durationHours,
                        trackPointCount = trackPointCount,
                        date = date,
                        isDark = isDark,
                        showPlaceNames = showPlaceNames,
                        onThemeToggle = { isDark = !isDark },
                        onPlaceNamesToggle = { showPlaceNames = !showPlaceNames },
                        compact = false,
                        modifier = modifier
                            .fillMaxWidth(0.92f)
                            .aspectRatio(18f / 31f)
                            .onGloballyPositioned { coords ->
                                cardRect.value = coords.boundsInWindow()
                            }
                    )
                }

                // ── Bottom share sheet ───────────────────────────

                Column(
                    modifier = modifier
                        .fillMaxWidth()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {

                        }
                        .shadow(
                            elevation = if(isDark) 0.dp else 16.dp,
                            shape = RoundedCornerShape(
                                topStart = 28.dp, topEnd = 28.dp,
                                bottomEnd = 0.dp, bottomStart = 0.dp
                            ),
                            spotColor = Color.Black.copy(alpha = 0.12f)
                        )
                        .clip(
                            RoundedCornerShape(
                                topStart = 28.dp, topEnd = 28.dp,
                                bottomEnd = 0.dp, bottomStart = 0.dp
                            )
                        )
                        .background(bg)
                        .padding(top = 14.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Title + close
                    Row(
                        modifier = modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Same title as the side panel.
                        Text(
                            text = stringResource(R.string.trajectory_3d_elevation_map),
                            color = if (isDark) Color.White else Color(0xFF0F172A),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The dismiss button in this layout uses the back-arrow drawable, which
                        // has an empty content description.
                        IconButton(
                            onClick = onDismiss,
                            modifier = modifier.size(32.dp)
                        ) {
                            // The back arrow is tinted to match the sheet theme.
                            Icon(
                                painter = painterResource(id = R.drawable.action_bar_back),
                                contentDescription = "",
                                tint = iconTint,
                                modifier = Modifier.size(22.dp)
                            )
                        }
                    }

                    // Below this gap, one row holds all five share actions with SpaceAround, sent
                    // as capture targets 5 to 9, and a final spacer as tall as the navigation bar
                    // keeps the buttons above it.
                    Spacer(modifier.height(14.dp))

                    // Share buttons row
                    Row(
                        modifier = modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .padding(bottom = 22.dp),
                        horizontalArrangement = Arrangement.SpaceAround,
                        verticalAlignment = Alignment.Top
                    ) {
                        // 微信
                        ShareButtonItem(
                            iconRes = R.drawable.ic_wechat,
                            label = stringResource(R.string.share_wechat),
                            background = Color(0xFF07C160),
                            isDark = isDark
                        ) { captureAndShare(5) }

                        // 朋友圈
                        ShareButtonItem(
                            iconRes = R.drawable.ic_moments,
                            label = stringResource(R.string.share_moments),
                            background = Color(0xFF07C160),
                            isDark = isDark
                        ) { captureAndShare(6) }

                        // QQ
                        ShareButtonItem(
                            iconRes = R.drawable.ic_qq,
                            label = stringResource(R.string.share_qq),
                            background = Color(0xFF12B7F5),
                            isDark = isDark
                        ) { captureAndShare(7) }

                        // 更多
                        ShareButtonItem(
                            iconRes = R.drawable.ic_more_share,
                            label = stringResource(R.string.share_other),
                            background = Color(0xFF8E8E93),
                            isDark = isDark
                        ) { captureAndShare(8) }

                        // 保存图片
                        ShareButtonItem(
                            iconRes = R.drawable.ic_save,
                            label = stringResource(R.string.share_save),
                            background = Color(0xFF00C8B4),
                            isDark = isDark
                        ) { captureAndShare(9) }
                    }

                    // 底部加 Spacer 填充导航栏
                    androidx.compose.foundation.layout.Spacer(
                        modifier = modifier
                            .windowInsetsBottomHeight(WindowInsets.navigationBars)
                    )
                }
            }
        }
    }
}

/**
 * One share action: a 44 dp coloured circle with a white icon above a small label. The whole
 * column is the click target, with no ripple. The label doubles as the icon's content description.
 */
@Composable
fun ShareButtonItem(
    iconRes: Int,
    label: String,
    background: Color,
    isDark: Boolean,
    onClick: () -> Unit
) {
    // Clickable comes before the padding, so the 4 dp side padding is inside the tap area.
    Column(
        modifier = Modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Circle background in the brand colour passed by the caller.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(background),
            contentAlignment = Alignment.Center
        ) {
            // The icon is tinted white so any drawable shows evenly on the coloured circle.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = label,
                modifier = Modifier.size(22.dp),
                tint = Color.White
            )
        }
        // Gap between the circle and its label.
        Spacer(Modifier.height(6.dp))
        // The label colour follows isDark so it stays readable on the panel or sheet background.
        Text(
            text = label,
            color = if (isDark) Color.White.copy(alpha = 0.85f) else Color(0xFF334155),
            fontSize = 11.sp
        )
    }
}
