/*
 * A Compose card for importing a train trip: the user types a departure and an arrival station and
 * picks a time for each. All state is hoisted, so the caller passes in MutableState holders and
 * this class only reads and writes them. Editing a station field stores the text, clears that
 * field's coordinate and sets activeMenu to "start" or "end". A LaunchedEffect keyed on the text
 * then reruns that side's suggestion loader, and a Popup shows the suggestions while activeMenu
 * matches. Both fields share the one activeMenu value, so at most one suggestion popup is open at
 * a time. The time rows only raise a show-picker flag; the picker itself is drawn by whoever reads
 * that flag.
 */
package com.belsaren.android.footprint

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.belsaren.android.footprint.Manager.TrainImportManager.StationSuggestion
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import theme.RouteColor

/** 火车票导入 - 出发站/到达站输入卡片内容 */
class TrainImportColumnContent(
    private val context: Context,
    private val startStation: MutableState<String>,
    private val startLatLng: MutableState<LatLng?>,
    private val startSuggestions: MutableState<List<StationSuggestion>>,
    private val activeMenu: MutableState<String?>,
    private val focusManager: FocusManager,
    private val startTime: MutableState<Long?>,
    private val showStartTimePicker: MutableState<Boolean>,
    private val endStation: MutableState<String>,
    private val endLatLng: MutableState<LatLng?>,
    private val endSuggestions: MutableState<List<StationSuggestion>>,
    private val endTime: MutableState<Long?>,
    private val showEndTimePicker: MutableState<Boolean>,
) {
    /**
     * As an operator, the instance can be called like a composable, for example content(this) from
     * inside a Column's content lambda.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        with(columnScope) {
            Row(
                modifier = Modifier
                    .padding(start = 20.dp, end = 20.dp, top = 25.dp, bottom = 25.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // dots column
                Column(
                    modifier = Modifier.padding(end = 16.dp, top = 5.dp, bottom = 45.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The two 12dp circles joined by a 2dp line mark the route's start and end.
                    // The line's 120dp height is fixed and is not measured from the text column,
                    // so changing the spacing of the inputs can throw the dots out of line with
                    // the station names.
                    Box(
                        modifier = Modifier.size(12.dp).clip(CircleShape).background(RouteColor)
                    )
                    Box(modifier = Modifier.width(2.dp).height(120.dp).background(RouteColor))
                    Box(
                        modifier = Modifier.size(12.dp).clip(CircleShape).background(RouteColor)
                    )
                }
                // text column with inputs
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.train_departure_label),
                        color = Color.White.copy(alpha = 0.4f),
                        fontSize = 12.sp
                    )
                    Spacer(Modifier.height(4.dp))
                    // 站名变化时更新车站建议
                    LaunchedEffect(startStation.value) {
                        loadStartSuggestions(context, startStation, startLatLng, startSuggestions, activeMenu)
                    }
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        // The field owns no text of its own. Every keystroke goes through
                        // onStartStationChanged, which writes the hoisted state, and the new value
                        // then comes back in through value on recomposition.
                        BasicTextField(
                            value = startStation.value,
                            onValueChange = { newValue ->
                                onStartStationChanged(startStation, startLatLng, activeMenu, newValue)
                            },
                            modifier = Modifier.fillMaxWidth()
                                .onFocusChanged { focusState -> onStartStationFocus(startStation, activeMenu, focusState) },
                            textStyle = TextStyle(color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold),
                            singleLine = true,
                            decorationBox = { innerTextField ->
                                StartStationPlaceholder(startStation)(innerTextField)
                            }
                        )
                        // The "start" key must match the string written by onStartStationChanged
                        // and onStartStationFocus, or the popup never opens.
                        if (activeMenu.value == "start") {
                            // With focusable = false, keyboard focus stays in the text field, so
                            // the user can keep typing while the list is shown. IntOffset is in
                            // pixels, so the 100 offset sits at a different visual distance on
                            // screens of different density.
                            Popup(
                                alignment = Alignment.TopStart,
                                offset = IntOffset(0, 100),
                                properties = PopupProperties(
                                    focusable = false
                                )
                            ) {
                                StartSuggestionsCard(startSuggestions, focusManager, startStation, startLatLng, activeMenu)
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Box(modifier = Modifier.fillMaxWidth().height(0.5.dp).background(Color.White.copy(alpha = 0.15f)))
                    Spacer(modifier = Modifier.height(12.dp))
                    // If no departure time has been picked yet (null), the label falls back to the
                    // localized prompt string.
                    val depLabel = startTime.value?.let { formatTimestamp(it) }
                        ?: stringResource(R.string.train_select_start_time)
                    // The click only raises the flag; the chosen time must be written back to
                    // startTime by the code that shows the picker.
                    TimeSelector(title = depLabel, onClick = { onStartTimeClick(showStartTimePicker) })
                    Spacer(modifier = Modifier.height(18.dp))
                    Text(text = stringResource(R.string.train_arrival_label), color = Color.White.copy(alpha = 0.4f), fontSize = 12.sp)
                    Spacer(Modifier.height(4.dp))
                    // 站名变化时更新车站建议
                    LaunchedEffect(endStation.value) {
                        fetchEndSuggestions(context, endStation, endLatLng, endSuggestions, activeMenu)
                    }
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        BasicTextField(
                            value = endStation.value,
                            onValueChange = { newValue ->
                                onEndStationChanged(endStation, endLatLng, activeMenu, newValue)
                            },
                            modifier = Modifier.fillMaxWidth()
                                .onFocusChanged { focusState -> onEndStationFocus(endStation, activeMenu, focusState) },
                            textStyle = TextStyle(color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold),
                            singleLine = true,
                            decorationBox = { innerTextField ->
                                PlaceholderBox(endStation, innerTextField)
                            }
                        )
                        // The "end" key pairs with onEndStationChanged and onEndStationFocus.
                        // Since activeMenu holds a single value, opening this popup closes the
                        // departure one.
                        if (activeMenu.value == "end") {
                            Popup(
                                alignment = Alignment.TopStart,
                                offset = IntOffset(0, 100),
                                properties = PopupProperties(
                                    focusable = false
                                )
                            ) {
                                SuggestionCardContent(endSuggestions, focusManager, endStation, endLatLng, activeMenu)
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Box(modifier = Modifier.fillMaxWidth().height(0.5.dp).background(Color.White.copy(alpha = 0.15f)))
                    Spacer(modifier = Modifier.height(12.dp))
                    // The same null fallback applies as for the departure time, using the arrival
                    // prompt string.
                    val arrLabel = endTime.value?.let { formatTimestamp(it) }
                        ?: stringResource(R.string.train_select_end_time)
                    TimeSelector(title = arrLabel, onClick = { onEndTimeClick(showEndTimePicker) })
                }
            }
        }
    }

    /**
     * The helpers keep no state of their own. They take the state holders as parameters and write
     * to them directly, so these writes are the only place the shared state changes.
     */
    companion object {
        private fun onStartStationChanged(
            startStation: MutableState<String>, startLatLng: MutableState<LatLng?>,
            activeMenu: MutableState<String?>, newValue: String
        ) {
            // The coordinate is reset on every edit, so a LatLng picked for an earlier name is
            // never kept alongside new text. A fresh LatLng has to be set again, through the
            // suggestion card it is passed to.
            startStation.value = newValue; startLatLng.value = null
            // Blank text leaves activeMenu unchanged instead of closing it. For example, deleting
            // the last character while "start" is active keeps the popup open.
            if (newValue.isNotBlank()) activeMenu.value = "start"
        }

        private fun onStartStationFocus(
            startStation: MutableState<String>, activeMenu: MutableState<String?>,
            focusState: FocusState
        ) {
            // Gaining focus reopens the menu only when there is text to suggest for. Losing focus
            // does not clear activeMenu here.
            if (focusState.isFocused && startStation.value.isNotBlank()) activeMenu.value = "start"
        }

        /**
         * This sets the flag without checking its current value, so repeated taps keep it true.
         */
        private fun onStartTimeClick(showStartTimePicker: MutableState<Boolean>) {
            showStartTimePicker.value = true
        }

        private fun onEndStationChanged(
            endStation: MutableState<String>, endLatLng: MutableState<LatLng?>,
            activeMenu: MutableState<String?>, newValue: String
        ) {
            // This mirrors onStartStationChanged for the arrival field, clearing endLatLng on
            // every edit.
            endStation.value = newValue; endLatLng.value = null
            if (newValue.isNotBlank()) activeMenu.value = "end"
        }

        private fun onEndStationFocus(
            endStation: MutableState<String>, activeMenu: MutableState<String?>,
            focusState: FocusState
        ) {
            // As with the start field, an empty field gaining focus leaves activeMenu unchanged.
            if (focusState.isFocused && endStation.value.isNotBlank()) activeMenu.value = "end"
        }

        /**
         * The flag is set to true without ever being reset here, so whoever shows the arrival
         * picker has to set it back to false.
         */
        private fun onEndTimeClick(showEndTimePicker: MutableState<Boolean>) {
            showEndTimePicker.value = true
        }
    }
}
