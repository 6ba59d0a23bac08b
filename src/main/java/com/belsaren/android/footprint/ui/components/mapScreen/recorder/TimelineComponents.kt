/*
 * Draws the day's trip timeline as a lazy list with a summary header, one row per stay or move
 * entry, and a closing disclaimer. Each entry row goes through timelineRow, which places a
 * fixed-width rail with a coloured marker to the left of the row content. The rail stretches to
 * the content's height, so the connecting lines join from row to row. Move rows colour their
 * marker from the transport line colour. Stay rows use the accent colour with an icon picked from
 * the POI category, and they also hold the menu, press-position and rename-dialog flags that they
 * hand to their content.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import dev.chrisbanes.haze.HazeState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.DirectionsTransit
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material.icons.filled.Landscape
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material.icons.filled.LocalPlay
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Park
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry

import transport.LineColors
import theme.ThemeConfig
import theme.accentColor

/**
 * Fixed width of the marker column; row content begins after it plus an 8dp spacer.
 */
internal val railWidth = 44.dp
/**
 * Marker diameter used only when no icon is passed; with an icon the marker is 24dp instead.
 */
internal val defaultMarkerSize = 10.dp

@Composable
internal fun MoveRow(move: TripEntry.Move, isFirst: Boolean, isLast: Boolean,
                     themeConfig: ThemeConfig,
                     onOverrideMode: (TransportMode) -> Unit,
                     onMoveClick: () -> Unit,
                     hazeState: HazeState) {
    // Cached per transport mode, so a change of themeConfig alone does not recompute a fallback
    // colour already held here.
    val lineColor = remember(move.transportMode) {
        // LineColors.colorFor gets "#FF0000" as its fallback argument; if the returned string
        // cannot be parsed, parseColor throws and the catch substitutes the theme content colour
        // at 40% alpha.
        try { Color(android.graphics.Color.parseColor(LineColors.colorFor(move.transportMode, "#FF0000"))) }
        catch (e: Exception) { themeConfig.contentColor.copy(alpha = 0.4f) }
    }
    val icon = transportModeIcon(move.transportMode)

    // MoveRowContent(...) returns a composable that is invoked straight away inside the row's
    // content slot.
    timelineRow(themeConfig, isFirst, isLast, lineColor, icon) {
        MoveRowContent(onMoveClick, isFirst, move, themeConfig, onOverrideMode, hazeState)()
    }
}


@Composable
internal fun durationBadge(text: String) {
    // The text and its tinted background both derive from the accent colour, the background at 14%
    // alpha.
    val c = accentColor
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(c.copy(alpha = 0.14f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
    ) {
        Text(text, color = c, fontSize = 11.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
internal fun StayRow(stay: StayPoint, isFirst: Boolean, isLast: Boolean, isToday: Boolean,
                     themeConfig: ThemeConfig,
                     hazeState: HazeState,
                     onStayClick: (StayPoint) -> Unit,
                     onStayRename: (StayPoint, String) -> Unit,
                     onStayReset: suspend (StayPoint) -> Unit?,
                     onStayOpenMap: ((StayPoint) -> Unit)?) {
    // Remembered so the menu state survives recomposition; StayRowContent reads and writes it
    // along with the press offset and the dialog flag.
    val menuExpanded = remember { mutableStateOf(false) }
    val pressOffset = remember { mutableStateOf(Offset.Zero) }
    // Besides going to StayRowContent, this flag decides below whether RenameDialog is composed at
    // all.
    val showRenameDialog = remember { mutableStateOf(false) }
    // Read here because LocalContext is only available during composition, then passed down to the
    // row content.
    val context = LocalContext.current

    // Stays always use the accent colour, while moves use their transport line colour, which keeps
    // the two kinds apart on the rail.
    val lineColor = accentColor
    val icon = altTransportModeIcon(stay.poiCategory)

    timelineRow(themeConfig, isFirst, isLast, lineColor, icon) {
        StayRowContent(stay, onStayClick, themeConfig, hazeState, context, pressOffset,
            menuExpanded, isLast, isToday, showRenameDialog)()
    }

    // The dialog clears its own flag on confirm and on dismiss, so it closes after either path.
    // "Reset" drops the user-defined name; the re-geocoded name arrives with the reloaded list.
    if (showRenameDialog.value) {
        // The dialog starts from the stay's current address as the name to edit.
        RenameDialog(
            stay.address, themeConfig,
            onConfirm = { newName ->
                onStayRename(stay, newName)
                showRenameDialog.value = false
            },
            onDismiss = { showRenameDialog.value = false },
            onReset = {
                onStayReset(stay)
                null
            }
        )
    }
}

// Picks a marker icon from keywords in the POI category.
private fun altTransportModeIcon(category: String): ImageVector = when {
    // An empty category gets the plain pin before any keyword test runs.
    category.isEmpty() -> Icons.Default.LocationOn
    // Branches are tested top to bottom and the first hit wins, so a category containing keywords
    // from both this branch and the next one still gets Home.
    category.contains("房产") || category.contains("小区") || category.contains("住宅") -> Icons.Default.Home
    category.contains("酒店") || category.contains("宾馆") || category.contains("住宿") -> Icons.Default.Hotel
    category.contains("美食") || category.contains("餐饮") || category.contains("餐厅") -> Icons.Default.Restaurant
    category.contains("购物") || category.contains("商场") || category.contains("超市") -> Icons.Default.ShoppingCart
    category.contains("教育") || category.contains("学校") -> Icons.Default.School
    category.contains("医疗") || category.contains("医院") || category.contains("保健") -> Icons.Default.LocalHospital
    category.contains("交通") || category.contains("车站") || category.contains("机场") -> Icons.Default.DirectionsTransit
    category.contains("娱乐") || category.contains("休闲") || category.contains("网吧") -> Icons.Default.LocalPlay
    category.contains("旅游") || category.contains("景点") || category.contains("公园") -> Icons.Default.Park
    category.contains("公司") || category.contains("企业") || category.contains("办公") -> Icons.Default.Business
    category.contains("政府") || category.contains("机构") -> Icons.Default.AccountBalance
    category.contains("运动") || category.contains("健身") || category.contains("体育") -> Icons.Default.FitnessCenter
    // This branch only applies when no earlier keyword matched; any category with no match falls
    // through to the same pin used for an empty one.
    category.contains("风景") -> Icons.Default.Landscape
    else -> Icons.Default.LocationOn
}

@Composable
private fun timelineRail(themeConfig: ThemeConfig,
                         isFirst: Boolean,
                         isLast: Boolean, lineColor: Color, icon: ImageVector?) {
    val circleColor = lineColor
    val line2Color = themeConfig.contentColor.copy(alpha = 0.15f)
    // With an icon, the half size is 12dp, so the top line is 18dp tall and the bottom line starts
    // at 18dp. Without one, it is 5dp, so both work out to 11dp. Either way the lines meet at the
    // circle's centre, which sits 6dp below the row top.
    val circleSize = if (icon != null) 24.dp else defaultMarkerSize
    val halfCircleDp = circleSize / 2

    // fillMaxHeight only yields a finite height because timelineRow sizes its Row to
    // IntrinsicSize.Min. Without that, the bottom line would have no bounded height to fill.
    Box(Modifier.width(railWidth).fillMaxHeight()) {
        // Top line
        Box(Modifier.align(Alignment.TopCenter).width(1.5.dp)
            .height(halfCircleDp + 6.dp)
            .background(if (isFirst) Color.Transparent else line2Color))
        // Bottom line
        Box(Modifier.align(Alignment.TopCenter).padding(top = halfCircleDp + 6.dp)
            .width(1.5.dp).fillMaxHeight()
            .background(if (isLast) Color.Transparent else line2Color))
        // Circle
        Box(Modifier.padding(top = 6.dp).align(Alignment.TopCenter)
            .size(circleSize).clip(CircleShape).background(circleColor)) {
            if (icon != null) {
                // The 14dp white icon sits centred in the 24dp circle, leaving a 5dp margin on
                // each side.
                Icon(icon, null, Modifier.size(14.dp).align(Alignment.Center), tint = Color.White)
            }
        }
    }
}

@Composable
private fun timelineRow(themeConfig: ThemeConfig, isFirst: Boolean, isLast: Boolean,
                        lineColor: Color, icon: ImageVector?,
                        content: @Composable () -> Unit) {
    // IntrinsicSize.Min makes the row as tall as its content's minimum intrinsic height. That is
    // what lets the rail stretch exactly to the content.
    Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top) {
        timelineRail(themeConfig, isFirst, isLast, lineColor, icon)
        // 8dp gap between the rail and the content.
        Spacer(Modifier.size(8.dp))
        // weight(1f) gives the content all the width left after the 44dp rail and the 8dp spacer.
        Box(Modifier.weight(1f)) { content() }
    }
}

// ── Trip 列表 ──

@Composable
fun tripList(entries: List<TripEntry>,
             isToday: Boolean,
             themeConfig: ThemeConfig,
             staysCount: Int,
             totalDistance: Double,
             totalHours: Double,
             totalMoveHours: Double,
             totalStayHours: Double,
             dayStartSec: Long,
             initialProgress: Float,
             onStayClick: (StayPoint) -> Unit,
             onStayRename: (StayPoint, String) -> Unit,
             onStayReset: suspend (StayPoint) -> Unit?,
             onOverrideTransportMode: (TripEntry.Move, TransportMode) -> Unit,
             onMoveClick: (TripEntry.Move) -> Unit,
             hazeState: HazeState) {
    // Zero spacing lets the rail lines of adjacent rows touch, so the timeline reads as one
    // continuous line.
    LazyColumn(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(0.dp)) {
        // 顶部：当天的停留/移动时长条
        item {
            // DaySummaryBarItem returns item content, which is invoked with this LazyItemScope as
            // its receiver.
            DaySummaryBarItem(
                entries, dayStartSec, initialProgress, staysCount, totalDistance, totalHours,
                totalMoveHours, totalStayHours, themeConfig
            )(this)
        }
        // 停留与移动，按位置区分
        items(
            count = entries.size,
            key = TripEntryKey({ index, _ -> index }, entries),
            contentType = TripEntryContentType(entries)
        ) { index ->
            TripEntryItemContent(
                entries, entries, isToday, themeConfig, hazeState, onStayClick, onStayRename, onStayReset,
                null, onOverrideTransportMode, onMoveClick
            )(this, index)
        }
        // 底部说明；没有条目时居中显示
        item {
            // Both footer variants are built the same way, taking only the theme and then invoked
            // with the item scope.
            if (entries.isEmpty()) EmptyTripListDisclaimerItem(themeConfig)(this)
            else TripListDisclaimerItem(themeConfig)(this)
        }
    }
}
