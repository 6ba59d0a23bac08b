/*
 * Shows a panel for browsing stored track points by year, day and single point, with multi-select,
 * a two-step delete and a daily export. DetailDataPanel keeps all state in remembered
 * MutableStates: years, days, points, the selected year/month/day, the selection, the
 * pending-delete list, the modes and the highlight. It passes plain values and lambdas down to the
 * column and toolbar composables. Those composables change nothing themselves; every click comes
 * back up as a lambda, and results go out through the caller's callbacks. Deletion has a fixed
 * order: enter edit mode, tick points, press pre-delete to build the pending list, then confirm,
 * which marks the times as ignored, deletes them from Realm and reloads the day.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.chrisbanes.haze.HazeState
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.mapScreen.mapBlurEffect
import kotlinx.coroutines.launch
import theme.ThemeColors
import theme.ThemeConfig
import theme.ThemeProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shared 24-hour formatter with seconds, used for the row time. It uses the default locale and
 * time zone.
 */
val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

/**
 * Shared by the checkbox fill and border in DataPointItem, so both draw the same 2dp rounded
 * outline.
 */
val cornerShape = RoundedCornerShape(2.dp)

/**
 * The bar has three layouts. With pre-delete off and multi-select off, it shows only the
 * pending-delete action, pushed right. With pre-delete off and multi-select on, it shows
 * select-all and pending-delete. With pre-delete on, it shows select-all when multi-select is on,
 * plus cancel and confirm. Pending-delete and confirm ignore clicks while the set is empty.
 */
@Composable
fun BottomToolBar(itemPoints: List<StepDataRealmModel>, selectedIds: Set<StepDataRealmModel>, isMultiSelect: Boolean, isPreDeleteMode: Boolean, themeConfig: ThemeConfig, onSelectAllClick: () -> Unit, onDeletePendingClick: () -> Unit, onCancelDeleteClick: () -> Unit, onConfirmDeleteClick: () -> Unit){
    Row(
        modifier = Modifier.fillMaxWidth().background(themeConfig.textColor.copy(alpha = 0.05f)).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically){
        if(isPreDeleteMode == false){
            if (isMultiSelect){
                // The label switches to deselect-all only when the selection size equals the list
                // size and the list is non-empty. With 5 of 5 it shows deselect-all; with 0 of 0
                // it shows select-all. Only sizes are compared, so this relies on selectedIds
                // holding only points from itemPoints.
                Text(text = stringResource((if (selectedIds.size == itemPoints.size && itemPoints.isNotEmpty()) R.string.btn_deselect_all else R.string.btn_select_all)),
                    color = ThemeColors.accent,
                    fontSize = 14.sp,
                    modifier = Modifier.clickable{onSelectAllClick()})

                // The selection size is formatted into the label. With nothing selected the text
                // drops to 30% alpha, and the click does nothing.
                Text(text = stringResource(R.string.btn_pre_delete_fmt,selectedIds.size),
                    color = if (selectedIds.isNotEmpty()) ThemeColors.accent else themeConfig.textColor.copy(alpha = 0.3f),
                    fontSize = 14.sp,
                    modifier = Modifier.clickable{ if (selectedIds.isNotEmpty()) onDeletePendingClick() })

            }else{
                // A weighted spacer soaks up the free width, so the single action sits at the
                // right edge instead of the start.
                Spacer(modifier = Modifier.weight(1f))
                Text(text = stringResource(R.string.btn_pre_delete_fmt,selectedIds.size),
                    color = if (selectedIds.isNotEmpty()) ThemeColors.accent else themeConfig.textColor.copy(alpha = 0.3f),
                    fontSize = 14.sp,
                    modifier = Modifier.clickable{ if (selectedIds.isNotEmpty()) onDeletePendingClick() })
            }
        }else{
            // The nested full-width Row gives the pre-delete layout its own SpaceBetween. This
            // keeps cancel and confirm grouped at the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top){
                if (isMultiSelect){
                    Text(text = stringResource((if (selectedIds.size == itemPoints.size && itemPoints.isNotEmpty()) R.string.btn_deselect_all else R.string.btn_select_all)),
                        color = ThemeColors.accent,
                        fontSize = 14.sp,
                        modifier = Modifier.clickable{onSelectAllClick()})

                }else{
                    // A 1dp placeholder keeps two children in the SpaceBetween row, so the
                    // cancel/confirm group stays right-aligned when select-all is hidden.
                    Spacer(modifier = Modifier.width(1.dp))
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.btn_cancel_pre_delete),
                        color = ThemeColors.accent,
                        fontSize = 14.sp,
                        modifier = Modifier.clickable { onCancelDeleteClick() }
                    )
                    // The confirm label carries the selection count, e.g. 3 ticked points gives a
                    // count of 3. Clicks are dropped when the set is empty.
                    Text(
                        text = stringResource(R.string.btn_confirm_delete_fmt,selectedIds.size),
                        color = ThemeColors.accent,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable { if (selectedIds.isNotEmpty()) onConfirmDeleteClick() }
                    )
                }
            }
        }
    }

}

/**
 * One selectable year cell; when selected it gets an accent fill with bold white text, otherwise
 * 80% text color on a transparent background.
 */
@Composable
fun YearItem(year: Int, isSelected: Boolean, themeConfig: ThemeConfig, onClick: () -> Unit){
    Box(
        modifier = Modifier.fillMaxWidth()
            .background(if (isSelected) ThemeColors.accent else Color.Transparent)
            .clickable { onClick() }
            .padding(horizontal = 4.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = year.toString(),
            color = if (isSelected) Color.White else themeConfig.textColor.copy(alpha = 0.8f),
            fontSize = 12.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )
    }
}

/**
 * The column of year cells; each cell counts as selected when its year equals selectedYear, so a
 * null selection highlights none. A click only reports the year upward and changes no state here.
 */
@Composable
fun YearColumn(years: List<Int>, selectedYear: Int?, themeConfig: ThemeConfig, onYearSelected: (Int) -> Unit, modifier: Modifier = Modifier){
    Column(modifier = modifier
        .fillMaxHeight()
        .background(themeConfig.textColor.copy(alpha = 0.03f)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start){
        Text(
            text = stringResource(R.string.data_point_year_title),
            color = themeConfig.textColor.copy(alpha = 0.5f),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
        )

        // The list has no fixed height of its own and takes the space left under the header inside
        // the fill-height Column.
        LazyColumn(modifier = Modifier) {
            items(years){year ->
                YearItem(
                    year = year,
                    isSelected = year == selectedYear,
                    themeConfig = themeConfig,
                    onClick =  { onYearSelected(year) }
                )

            }
        }
    }
}

@Composable
fun DataPointItem(model: StepDataRealmModel, count: Int, isSelected: Boolean, isHighlighted: Boolean, isEditMode: Boolean, isPreDeleteMode: Boolean, themeConfig: ThemeConfig, onSelect: () -> Unit, onToggle: (Boolean) -> Unit, onDelete: () -> Unit) {
    // dataTime is treated as seconds and scaled to milliseconds for Date, so 90 becomes 90000.
    // Keying on dataTime means the shared formatter runs again only when the time changes.
    val timeStr = remember(model.dataTime) { timeFormat.format(Date(1000 * model.dataTime)) }
    // Coordinates are rounded to four decimals with the default locale, e.g. 31.230416 and
    // 121.473701 give "(31.2304,121.4737)".
    val locStr = remember(model.latitude, model.longitude) { "(${String.format("%.4f,%.4f", model.latitude, model.longitude)})" }
    val speedLabel = stringResource(R.string.data_point_speed_label)
    val altitudeLabel = stringResource(R.string.data_point_altitude_label)
    val accuracyLabel = stringResource(R.string.data_point_accuracy_label)
    // Speed is multiplied by 3.6, the m/s-to-km/h factor, so 2.5 shows as 9.0. Altitude and
    // accuracy keep two decimals. The labels are keys, so a change of language rebuilds the
    // string.
    val detailsStr = remember(model.speed, model.altitude, model.hAccuracy, speedLabel, altitudeLabel, accuracyLabel) {
        "${speedLabel}${String.format("%.1f", model.speed * 3.6)} " +
            "${altitudeLabel}${String.format("%.2f", model.altitude)} " +
            "${accuracyLabel}${String.format("%.2f", model.hAccuracy)}"
    }
    // 编辑模式下点击行切换勾选，否则选中该点
    val onRowClick = remember(isPreDeleteMode, isEditMode, isSelected, onSelect, onToggle) {
        { if (isEditMode || isPreDeleteMode) onToggle(!isSelected) else onSelect() }
    }
    // Two cases get the same 20% accent tint: ticked in edit or pre-delete mode, and highlighted
    // outside both modes. A highlight is ignored while editing, and a tick is ignored outside
    // editing; every other row stays transparent.
    val bgColor = remember(isSelected, isHighlighted, isEditMode, isPreDeleteMode) {
        when {
            isSelected && (isEditMode || isPreDeleteMode) -> ThemeColors.accent.copy(alpha = 0.2f) // 编辑模式下已勾选
            isHighlighted && !isEditMode && !isPreDeleteMode -> ThemeColors.accent.copy(alpha = 0.2f) // 非编辑模式下高亮
            else -> Color.Transparent
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth()
            .clickable { onRowClick() }
            .background(bgColor)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The placeholder is the same 16dp as the checkbox, so the text column doesn't shift
        // sideways when edit mode toggles.
        if (!isEditMode && !isPreDeleteMode) {
            // 非编辑模式：占位
            Spacer(modifier = Modifier.size(16.dp))
        } else {
            // 编辑模式：多选框
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .clickable { if (isEditMode || isPreDeleteMode) onToggle(!isSelected) }
                    .background(if (isSelected) ThemeColors.accent else Color.Transparent, shape = cornerShape)
                    .border(1.dp, ThemeColors.accent, shape = cornerShape),
                contentAlignment = Alignment.Center
            ) {
                // The check mark is drawn only when ticked; an unticked box shows just the accent
                // border.
                if (isSelected) Text("✓", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }

        Spacer(modifier = Modifier.width(8.dp))

        // The title fades to 80% when ticked in an edit mode and to 90% when highlighted outside
        // them; otherwise it uses full text color.
        val titleColor = remember(isSelected, isHighlighted, isEditMode, isPreDeleteMode, themeConfig.textColor) {
            when {
                isSelected && (isEditMode || isPreDeleteMode) -> themeConfig.textColor.copy(alpha = 0.8f)
                isHighlighted && !isEditMode && !isPreDeleteMode -> themeConfig.textColor.copy(alpha = 0.9f)
                else -> themeConfig.textColor
            }
        }
        // The detail line is always dimmer than the title: 50% when ticked, 70% when highlighted,
        // 60% otherwise.
        val detailColor = remember(isSelected, isHighlighted, isEditMode, isPreDeleteMode, themeConfig.textColor) {
            when {
                isSelected && (isEditMode || isPreDeleteMode) -> themeConfig.textColor.copy(alpha = 0.5f)
                isHighlighted && !isEditMode && !isPreDeleteMode -> themeConfig.textColor.copy(alpha = 0.7f)
                else -> themeConfig.textColor.copy(alpha = 0.6f)
            }
        }
        // Medium weight marks the highlighted row only outside the edit modes, matching the
        // bgColor rule.
        val titleWeight = remember(isHighlighted, isEditMode, isPreDeleteMode) {
            if (isHighlighted && !isEditMode && !isPreDeleteMode) FontWeight.Medium else FontWeight.Normal
        }

        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // count is the 1-based position the caller computes, followed by the formatted time
            // and coordinates.
            Text(
                text = "$count $timeStr $locStr",
                color = titleColor,
                fontSize = 11.sp,
                fontWeight = titleWeight
            )

            Text(
                text = detailsStr,
                color = detailColor,
                fontSize = 10.sp
            )
        }

        // The trash icon appears in every mode and calls onDelete straight away; it doesn't go
        // through the selection or pre-delete steps.
        IconButton(onClick = onDelete, modifier = Modifier.size(24.dp)) {
            Icon(imageVector = Icons.Default.Delete, contentDescription = null)
        }
    }
}

/**
 * Lists one day's points under a total-count header. Selection and highlight are decided per row
 * by equality of StepDataRealmModel against selectedPoints and highlightedPoint.
 */
@Composable
fun DataPointColumn(dataPoints: List<StepDataRealmModel>, selectedPoints: Set<StepDataRealmModel>, highlightedPoint: StepDataRealmModel?, isEditMode: Boolean, isPreDeleteMode: Boolean, onItemClick: (StepDataRealmModel) -> Unit, onItemToggle: (StepDataRealmModel, Boolean) -> Unit, onItemDelete: (StepDataRealmModel) -> Unit, themeConfig: ThemeConfig, modifier: Modifier = Modifier,listState: LazyListState) {
    Column(
        modifier = modifier.fillMaxHeight()
            .background(
                themeConfig.textColor.copy(alpha = 0.09f)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The count is appended directly to the header text, e.g. header plus 42.
        Text(
            text = stringResource(R.string.data_point_total_count) + dataPoints.size,
            color = themeConfig.textColor.copy(alpha = 0.7f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(8.dp)
        )

        // The list state comes from the caller, so DetailDataPanel can scroll to a highlighted
        // point from outside.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(1.dp)
        ) {
            // Row numbers come from indexOf(step) + 1. With two equal models both rows get the
            // first one's number. The lookup is a linear search for each row.
            items(dataPoints) { step ->
                DataPointItem(
                    model = step,
                    count = dataPoints.indexOf(step) + 1,
                    isSelected = selectedPoints.contains(step),
                    isHighlighted = step == highlightedPoint,
                    isEditMode = isEditMode,
                    isPreDeleteMode = isPreDeleteMode,
                    themeConfig = themeConfig,
                    onSelect = { onItemClick(step) },
                    onToggle = { checked -> onItemToggle(step, checked) },
                    onDelete = { onItemDelete(step) }
                )
            }
        }
    }
}

/**
 * A month/day cell that loads its own point count once it is given a year.
 */
@Composable
fun DateItem(year: Int?, day: DayEntry, isSelected: Boolean, themeConfig: ThemeConfig, onClick: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Keyed on day, so a reused cell starts again with no count and not loading.
    val pointCount = remember(day) { mutableStateOf<Int?>(null) }
    val isLoading = remember(day) { mutableStateOf(false) }

    // The effect restarts when day or year changes. A null year skips the query, so the label
    // keeps showing the "..." placeholder.
    LaunchedEffect(day, year) {
        if (year == null) return@LaunchedEffect
        isLoading.value = true
        // The query runs in the cell's remembered scope, not the effect's, so a key change doesn't
        // cancel a query already started.
        scope.launch {
            pointCount.value = TrackDataProvider.getInstance(context).getDayDataCount(year, day.month, day.day)
            isLoading.value = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) ThemeColors.accent else Color.Transparent)
            .clickable { onClick() }
            .padding(horizontal = 4.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Month and day are zero-padded to two digits with a unit after each, e.g. 3 and 7
            // render as "03", unit, "07", unit.
            Text(
                text = String.format("%02d", day.month) + stringResource(R.string.date_unit_month)+String.format("%02d", day.day)+ stringResource(R.string.date_unit_day),
                color = if (isSelected) Color.White else themeConfig.textColor.copy(alpha = 0.8f),
                fontSize = 10.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            )
            // Three cases give two outputs: loading shows the prefix plus "...", a loaded count
            // shows the prefix plus the number, and a null count (no year or not started) also
            // falls back to "...".
            Text(
                text = if (isLoading.value) stringResource(R.string.data_point_count_prefix) + "..." else if (pointCount.value != null) stringResource(R.string.data_point_count_prefix) + pointCount.value else stringResource(R.string.data_point_count_prefix) + "...",
                color = if (isSelected) Color.White.copy(alpha = 0.8f) else themeConfig.textColor.copy(alpha = 0.4f),
                fontSize = 8.sp
            )
        }
    }
}

/**
 * A cell is selected only when both its month and day match the current ones. The year goes to
 * every cell for its count query.
 */
@Composable
fun DateColumn(selectedYear: Int?, selectedMonth: Int?, days: List<DayEntry>, selectedDay: Int?, themeConfig: ThemeConfig, onDaySelected: (DayEntry) -> Unit, modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxHeight()
        .background(themeConfig.textColor.copy(alpha = 0.06f)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start){
        Text(
            text = stringResource(R.string.data_point_select_time),
            color = themeConfig.textColor.copy(alpha = 0.5f),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
        )
        // Clicks pass the whole day entry up; the panel decides what to load.
        LazyColumn(modifier = Modifier) {
            items(days){date->
                DateItem(
                    year = selectedYear,
                    day = date,
                    isSelected = date.month == selectedMonth && date.day == selectedDay,
                    themeConfig = themeConfig,
                    onClick =  { onDaySelected(date) }
                )
            }
        }
    }
}

/**
 * Header row with the title and three text actions: export, edit/done and close. The edit label
 * reads done, in bold, while multi-select is on.
 */
@Composable
fun TopToolBar(
    isMultiSelect: Boolean,
    themeConfig: ThemeConfig,
    onClose: () -> Unit,
    onMultiSelectToggle: () -> Unit,
    onExportClick: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp,vertical= 12.dp),
           horizontalArrangement = Arrangement.SpaceBetween,
           verticalAlignment = Alignment.CenterVertically
    ){
       Text(text = stringResource(R.string.title_select_time),
           color = themeConfig.textColor,
           fontSize = 16.sp,
           fontWeight = FontWeight.Bold)

       Row(horizontalArrangement = Arrangement.spacedBy(16.dp),
           verticalAlignment = Alignment.CenterVertically){
           // 导出
           Text(text = stringResource(R.string.btn_export),
               color = ThemeColors.accent,
               fontSize = 13.sp,
               modifier = Modifier.clickable{onExportClick()})
           // 编辑切换
           Text(text = stringResource(if (isMultiSelect) R.string.btn_done else R.string.btn_edit),
               color = ThemeColors.accent,
               fontSize = 13.sp,
               modifier = Modifier.clickable{onMultiSelectToggle()},
               fontWeight = if (isMultiSelect) FontWeight.Bold else FontWeight.Normal)
           // 关闭
           Text(text = stringResource(R.string.btn_close),
               color = ThemeColors.accent,
               fontSize = 13.sp,
               modifier = Modifier.clickable{onClose()})

       }
    }

}

@Composable
fun DetailDataPanel(
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
    onPointsLoaded: (List<StepDataRealmModel>, Boolean) -> Unit,
    onPointClick: (StepDataRealmModel) -> Unit,
    onSelectionChanged: (Set<StepDataRealmModel>) -> Unit,
    onDeletePoint: (StepDataRealmModel) -> Unit,
    onPanelHeightChanged: (Dp) -> Unit,
    onPreDeletePointsChanged: (List<StepDataRealmModel>) -> Unit,
    onClearSelection: () -> Unit,
    onDeletePoints: (List<StepDataRealmModel>) -> Unit,
    onEditModeChanged: (Boolean) -> Unit,
    selectedIds: Set<StepDataRealmModel>,
    highlightPoint: StepDataRealmModel?,
    mapState: HazeState?
) {
    // Theme colors are read once per composition and passed down to every child, so the children
    // don't look them up themselves.
    val themeConfig = ThemeProvider.get()
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val context = LocalContext.current

    // The day list and selection are local state. Only the selection is also fed from outside,
    // through selectedIds.
    val years = remember { mutableStateOf<List<Int>>(emptyList()) }
    val days = remember { mutableStateOf<List<DayEntry>>(emptyList()) }
    val dataPoints = remember { mutableStateOf<List<StepDataRealmModel>>(emptyList()) }
    val selectedYear = remember { mutableStateOf<Int?>(null) }
    val selectedMonth = remember { mutableStateOf<Int?>(null) }
    val selectedDay = remember { mutableStateOf<Int?>(null) }
    // Starts true, so the spinner shows until the first-load effect finishes, whether or not it
    // found a year.
    val isLoading = remember { mutableStateOf(true) }
    // Local copy of the selection. Toggles change it at once; selectedIds overwrites it whenever
    // the caller sends a new set.
    val selectedPoints = remember { mutableStateOf<Set<StepDataRealmModel>>(emptySet()) }
    var isPreDeleteMode by remember { mutableStateOf(false) }
    // Always rebuilt by filtering dataPoints, so pending points keep list order, not click order.
    val preDeletePoints = remember { mutableStateOf<List<StepDataRealmModel>>(emptyList()) }
    var isEditMode by remember { mutableStateOf(false) }
    val highlightedPoint = remember { mutableStateOf<StepDataRealmModel?>(null) }
    // 数据点列表滚动状态
    val pointListState = rememberLazyListState()

    // Each time the caller's set changes by equality, it replaces the local selection; local
    // toggles made in between are lost.
    LaunchedEffect(selectedIds) {
        selectedPoints.value = selectedIds
    }

    // 外部指定的数据点是否已定位过
    val hasLocated = remember(highlightPoint) { mutableStateOf(false) }

    // Moves to the day of an externally given point, once for each new point. hasLocated is keyed
    // on highlightPoint, so it resets to false whenever a different point arrives.
    LaunchedEffect(highlightPoint) {
        if (highlightPoint == null || hasLocated.value) return@LaunchedEffect
        highlightedPoint.value = highlightPoint
        // The stored seconds become milliseconds, and the date is read in the device's default
        // time zone.
        val calendar = Calendar.getInstance().apply { timeInMillis = highlightPoint.dataTime * 1000 }
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so January's 0 becomes month 1 to match the day entries.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Reloads only when the point falls on a different day than the one shown; on the same day
        // it just highlights and scrolls.
        if (selectedYear.value != year || selectedMonth.value != month || selectedDay.value != day) {
            val provider = TrackDataProvider.getInstance(context)
            // The year list is fetched here only when it is still empty, because this effect can
            // run before or after the first-load effect fills it.
            if (years.value.isEmpty()) years.value = RealmModelManager.getInstance(context).getAvailableYears()
            selectedYear.value = year
            days.value = RealmModelManager.getInstance(context).getAllDaysInYear(year).map { (_, m, d) -> DayEntry(m, d) }
            selectedMonth.value = month
            selectedDay.value = day
            dataPoints.value = provider.getDayTrackData(year, month, day)
            // This jump reports its reload with false, whereas a tapped day reports true.
            onPointsLoaded(dataPoints.value, false)
        }
        // The index is found by equality in the freshly loaded list; -1, when the point isn't in
        // that day's data, means no scroll.
        val index = dataPoints.value.indexOf(highlightPoint)
        if (index >= 0) {
            scope.launch { pointListState.animateScrollToItem(index) }
        }
        // Marked as handled even when no scroll happened, so later recompositions with the same
        // point don't move the view again.
        hasLocated.value = true
    }

    // 首次加载：年份、最近一天及其数据点
    LaunchedEffect(Unit) {
        val provider = TrackDataProvider.getInstance(context)
        // Years always load first. Whether a day loads next depends on whether a point came in
        // from outside.
        years.value = RealmModelManager.getInstance(context).getAvailableYears()
        // With an external point, picking a day is left to the highlight effect, so the two
        // effects don't load competing days.
        if (highlightPoint == null) {
            // The last year and then its last day are taken as the latest. With no years, nothing
            // is selected and the columns stay empty.
            val year = years.value.lastOrNull()
            if (year != null) {
                selectedYear.value = year
                days.value = RealmModelManager.getInstance(context).getAllDaysInYear(year).map { (_, m, d) -> DayEntry(m, d) }
                days.value.lastOrNull()?.let { last ->
                    selectedMonth.value = last.month
                    selectedDay.value = last.day
                    dataPoints.value = provider.getDayTrackData(year, last.month, last.day)
                    onPointsLoaded(dataPoints.value, true)
                }
            }
        }
        // The spinner hides whether or not a day was found.
        isLoading.value = false
    }

    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // A smallest width of 600dp or more counts as a tablet. Phones in portrait use the full width;
    // everything else is capped at 480dp.
    val isTablet = configuration.smallestScreenWidthDp >= 600
    // The height is fixed at 420dp, and only the top corners are rounded.
    val finalModifier = modifier
        .then(if (!isLandscape && !isTablet) Modifier.fillMaxWidth() else Modifier.widthIn(max = 480.dp))
        .height(420.dp)
        .clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp, bottomStart = 0.dp, bottomEnd = 0.dp))
        .then(
            if (mapState != null) Modifier.mapBlurEffect(mapState)
            else Modifier.background(themeConfig.backgroundColor.copy(alpha = 0.92f))
        )
        .onGloballyPositioned { coordinates ->
            onPanelHeightChanged(with(density) { coordinates.size.height.toDp() })
        }
        // 拦截点击，避免穿透
        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}

    Column(
        modifier = finalModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(2.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(2.dp))
            // Turning edit mode off clears the selection, the pending list, pre-delete mode and
            // the highlight, then calls onClearSelection. onEditModeChanged fires on both
            // transitions, after that cleanup.
            TopToolBar(
                isMultiSelect = isEditMode,
                themeConfig = themeConfig,
                onClose = onClose,
                onMultiSelectToggle = {
                    isEditMode = !isEditMode
                    if (!isEditMode) {
                        selectedPoints.value = emptySet()
                        isPreDeleteMode = false
                        preDeletePoints.value = emptyList()
                        highlightedPoint.value = null
                        onClearSelection()
                    }
                    onEditModeChanged(isEditMode)
                },
                onExportClick = {
                    // 导出当天数据为 CSV（exportDailyCsv，经 FileProvider 分享）；没有数据时只提示
                    if (dataPoints.value.isEmpty()) {
                        // With no points for the day, only a short toast appears and nothing is
                        // written.
                        android.widget.Toast.makeText(context, context.getString(R.string.export_no_data), android.widget.Toast.LENGTH_SHORT).show()
                    } else {
                        // The export runs on the IO dispatcher and gets the state holders
                        // themselves, so it reads their values as they stand when it runs.
                        scope.launch(Dispatchers.IO) { exportDailyCsv(context, selectedYear, selectedMonth, selectedDay, dataPoints) }
                    }
                }
            )
            Spacer(modifier = Modifier.height(2.dp))

            // Only the first load shows the spinner; later loads swap content in place.
            if (isLoading.value) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = ThemeColors.accent)
                }
            } else {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 主体区域：年份、日期选择 + 数据点列表
                    Row(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(1.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The weights 0.15, 0.2 and 0.65 split the row among years, days and
                        // points.
                        YearColumn(
                            years = years.value,
                            selectedYear = selectedYear.value,
                            themeConfig = themeConfig,
                            onYearSelected = { year ->
                                selectedYear.value = year
                                scope.launch {
                                    // Each day record is destructured into three parts, dropping
                                    // the first and keeping month and day. The chosen day and the
                                    // points are then cleared and an empty list is reported.
                                    days.value = RealmModelManager.getInstance(context).getAllDaysInYear(year).map { (_, m, d) -> DayEntry(m, d) }
                                    selectedMonth.value = null
                                    selectedDay.value = null
                                    dataPoints.value = emptyList()
                                    onPointsLoaded(dataPoints.value, false)
                                }
                            },
                            modifier = Modifier.weight(0.15f)
                        )
                        // Picking a day drops the highlight and marks the external point as
                        // handled. It loads only when a year is set; otherwise just month and day
                        // change.
                        DateColumn(
                            selectedYear = selectedYear.value,
                            selectedMonth = selectedMonth.value,
                            days = days.value,
                            selectedDay = selectedDay.value,
                            themeConfig = themeConfig,
                            onDaySelected = { day ->
                                selectedMonth.value = day.month
                                selectedDay.value = day.day
                                highlightedPoint.value = null
                                hasLocated.value = true
                                val year = selectedYear.value
                                if (year != null) {
                                    // Points reload in the panel scope, and the list is reported
                                    // with true.
                                    scope.launch {
                                        dataPoints.value = TrackDataProvider.getInstance(context).getDayTrackData(year, day.month, day.day)
                                        onPointsLoaded(dataPoints.value, true)
                                    }
                                }
                            },
                            modifier = Modifier.weight(0.2f)
                        )
                        // A row tap highlights a point only outside the edit modes. Ticks update
                        // the selection, and who gets notified depends on the mode.
                        DataPointColumn(
                            dataPoints = dataPoints.value,
                            selectedPoints = selectedPoints.value,
                            highlightedPoint = highlightedPoint.value,
                            isEditMode = isEditMode,
                            isPreDeleteMode = isPreDeleteMode,
                            onItemClick = { point ->
                                if (!isEditMode && !isPreDeleteMode) {
                                    // The highlight is set locally first, then the caller gets the
                                    // point.
                                    highlightedPoint.value = point
                                    onPointClick(point)
                                }
                            },
                            onItemToggle = { point, checked ->
                                val newSelection = if (checked) selectedPoints.value + point else selectedPoints.value - point
                                selectedPoints.value = newSelection
                                if (isPreDeleteMode) {
                                    // In pre-delete mode the pending list follows each tick and
                                    // goes to the caller; in plain edit mode only the new
                                    // selection is reported.
                                    preDeletePoints.value = dataPoints.value.filter { it in newSelection }
                                    onPreDeletePointsChanged(preDeletePoints.value)
                                } else if (isEditMode) {
                                    onSelectionChanged(newSelection)
                                }
                            },
                            onItemDelete = { point -> onDeletePoint(point) },
                            themeConfig = themeConfig,
                            modifier = Modifier.weight(0.65f),
                            listState = pointListState
                        )
                    }

                    // The bottom bar works on the same selectedPoints and dataPoints as the list,
                    // so its counts always match the ticks shown.
                    BottomToolBar(
                        itemPoints = dataPoints.value,
                        selectedIds = selectedPoints.value,
                        isMultiSelect = isEditMode,
                        isPreDeleteMode = isPreDeleteMode,
                        themeConfig = themeConfig,
                        onSelectAllClick = {
                            val allSelected = selectedPoints.value.size == dataPoints.value.size && dataPoints.value.isNotEmpty()
                            val newSelection = if (allSelected) emptySet() else dataPoints.value.toSet()
                            selectedPoints.value = newSelection
                            preDeletePoints.value = dataPoints.value.filter { it in newSelection }
                            if (isPreDeleteMode) {
                                // The pending list is kept in step on every select-all, but it is
                                // reported only while pre-delete mode is on.
                                onPreDeletePointsChanged(preDeletePoints.value)
                            }
                        },
                        onDeletePendingClick = {
                            isPreDeleteMode = true
                            preDeletePoints.value = dataPoints.value.filter { it in selectedPoints.value }
                            onPreDeletePointsChanged(preDeletePoints.value)
                        },
                        onCancelDeleteClick = {
                            isPreDeleteMode = false
                            preDeletePoints.value = emptyList()
                            selectedPoints.value = emptySet()
                            highlightedPoint.value = null
                            onClearSelection()
                        },
                        onConfirmDeleteClick = {
                            val toDelete = preDeletePoints.value
                            onDeletePoints(toDelete)
                            isPreDeleteMode = false
                            selectedPoints.value = emptySet()
                            preDeletePoints.value = emptyList()
                            val year = selectedYear.value
                            val month = selectedMonth.value
                            val day = selectedDay.value
                            if (year != null && month != null && day != null) {
                                // Runs only with a full year/month/day selected; otherwise the
                                // caller is told and the local state is cleared, but nothing is
                                // removed or reloaded here.
                                scope.launch {
                                    // 忽略并从 Realm 删除这些点，再重新加载当天数据
                                    val times = toDelete.map { it.dataTime }
                                    // The times are added to the recorder's ignore list before the
                                    // Realm rows are deleted, and the deletion gets an ArrayList
                                    // built from the same times.
                                    LocationDataRecorder.getInstance(context).addIgnoredLocations(times)
                                    RealmModelManager.getInstance(context).deleteDataPoints(ArrayList(times))
                                    val provider = TrackDataProvider.getInstance(context)
                                    // Both points and days reload, because deleting a day's last
                                    // points can remove that day from the list; the reload is
                                    // reported with false.
                                    dataPoints.value = provider.getDayTrackData(year, month, day)
                                    days.value = RealmModelManager.getInstance(context).getAllDaysInYear(year).map { (_, m, d) -> DayEntry(m, d) }
                                    onPointsLoaded(dataPoints.value, false)
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Suspends for the provider's stored points of one day. Month is 1..12, as built from DayEntry.
 */
suspend fun loadStepData(context: Context, year: Int, month: Int, day: Int): List<StepDataRealmModel> {
    val trackDataProvider = TrackDataProvider.getInstance(context)
    return trackDataProvider.getDayTrackData(year, month, day)
}

// Switches to the given year, then loads its available days and points off the main thread.
private suspend fun loadYearData(
    year: Int,
    onDayDataChanged: (List<StepDataRealmModel>, Boolean) -> Unit,
    selectedYear: MutableState<Int?>,
    selectedMonth: MutableState<Int?>,
    selectedDay: MutableState<Int?>,
    dataPoints: MutableState<List<StepDataRealmModel>>,
    context: Context,
    availableDays: MutableState<List<Pair<Int, Int>>>
) {
    // Clears the chosen day and the points before loading, so the screen shows the new year as
    // empty while the IO work runs.
    selectedYear.value = year
    selectedMonth.value = null
    selectedDay.value = null
    dataPoints.value = emptyList()
    // The day lookup runs on the IO dispatcher. Its result gives the day list, an optional month
    // and day, and the points for them.
    val result = withContext(Dispatchers.IO) {
        loadDaySelection(year, context)
    }
    availableDays.value = result.days
    // Month and day are set only when the result has them; otherwise they stay null from the reset
    // above.
    result.selectedMonth?.let { selectedMonth.value = it }
    result.selectedDay?.let { selectedDay.value = it }
    dataPoints.value = result.points
    // The caller hears of the change only when the loaded day has at least one point.
    if (result.points.isNotEmpty()) {
        onDayDataChanged(dataPoints.value, true)
    }
}

/**
 * The pair's first value is the month and the second the day, passed on as they are.
 */
private suspend fun loadDayPoints(
    year: Int,
    monthDay: Pair<Int, Int>,
    context: Context
): List<StepDataRealmModel> {
    return loadStepData(context, year, monthDay.first, monthDay.second)
}

/**
 * Mirrors a day tap: it sets month and day, drops the single selected point and marks the external
 * point as handled before loading.
 */
private suspend fun selectDay(
    monthDay: Pair<Int, Int>,
    selectedMonth: MutableState<Int?>,
    selectedDay: MutableState<Int?>,
    singleSelectedDataPoint: MutableState<StepDataRealmModel?>,
    hasHandledExternalPoint: MutableState<Boolean>,
    selectedYear: MutableState<Int?>,
    onDayDataChanged: (List<StepDataRealmModel>, Boolean) -> Unit,
    context: Context,
    dataPoints: MutableState<List<StepDataRealmModel>>
) {
    selectedMonth.value = monthDay.first
    selectedDay.value = monthDay.second
    singleSelectedDataPoint.value = null
    hasHandledExternalPoint.value = true
    // With no year chosen, only month and day change: no points load and no callback fires.
    selectedYear.value?.let { year ->
        dataPoints.value = kotlinx.coroutines.withContext(Dispatchers.IO) {
            loadDayPoints(year, monthDay, context)
        }
        onDayDataChanged(dataPoints.value, true)
    }
}
