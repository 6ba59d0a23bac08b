/*
 * Renders one swipe-to-delete row of a lazy list of running sessions. Swiping from end to start
 * launches a coroutine that deletes the session by its dataTime through RealmModelManager. On
 * success it drops the session from the shared runningSessions state, recomputes the three totals
 * from the new list and calls onDataChanged; on failure it resets the swipe. The background shows
 * a highlighted delete icon only while the swipe is toward the start, and each row is followed by
 * an 8 dp gap.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import com.belsaren.android.footprint.Manager.deleteRunningSession
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.roundedBackground
import com.belsaren.android.footprint.model.RunningDataRealmModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import theme.AppTheme
import theme.ThemeConfig

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LazyItemScope.RunningRecordSheetItemContent(
    index: Int,
    items: List<RunningDataRealmModel>,
    coroutineScope:CoroutineScope,
    onDataChanged: () -> Unit,
    runningSessions: MutableState<List<RunningDataRealmModel>>,
    totalDuration: MutableLongState,
    totalDistance: MutableDoubleState,
    totalCount: MutableIntState,
    themeConfig: ThemeConfig,
    onSessionClick: (RunningDataRealmModel)-> Unit
) {
    // index must be a valid position in items; this session is captured by both the delete and the
    // click handlers.
    val session = items[index]

    // lateinit lets the confirmValueChange lambda refer to the state it is being passed to; the
    // lambda only reads it later, inside the coroutine, after the assignment.
    lateinit var dismissState: SwipeToDismissBoxState
    dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = { dismissValue ->
            when (dismissValue) {
                // Returning true confirms the dismiss at once, before the delete finishes; the
                // coroutine undoes it with reset if the delete fails.
                SwipeToDismissBoxValue.EndToStart -> {
                    // 删除项
                    coroutineScope.launch {
                        val mgr = RealmModelManager.getInstance()
                        // The Boolean from deleteRunningSession decides between updating the list
                        // and sliding the row back.
                        if (mgr.deleteRunningSession(session.dataTime)) {
                            // Filtering by dataTime removes every session with that value, not
                            // only this one.
                            runningSessions.value = runningSessions.value.filter {
                                it.dataTime != session.dataTime
                            }
                            // Totals are recomputed from the filtered list rather than adjusted by
                            // subtraction, so they always match the list.
                            accumulateTotals(
                                totalDuration,
                                totalDistance,
                                totalCount,
                                runningSessions.value
                            )
                            // Runs only after the list and totals hold their new values.
                            onDataChanged()
                        } else {
                            // On failure the row returns to place and the list and totals are left
                            // unchanged.
                            dismissState.reset()
                        }
                    }
                    true
                }

                else -> false
            }
        }
    )

    // Start-to-end swipes are disabled, and confirmValueChange rejects any value other than
    // EndToStart.
    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = {
            val isDismissed = dismissState.dismissDirection ==
                    SwipeToDismissBoxValue.EndToStart
            val color = if (isDismissed) AppTheme.ThemeColors.highlightColor else Color.Transparent
            val iconTint = if (isDismissed) Color.White else Color.Transparent

            Box(
                roundedBackground(
                    radius = 8F,
                    color = color,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 8.dp)
                ).padding(horizontal = 20.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // When not swiping toward the start, the icon and background are transparent, so
                // the icon keeps its place in the layout but is not visible.
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "Delete",
                    tint = iconTint
                )
            }

        },
        enableDismissFromStartToEnd = false
    ) {
        // 运动记录卡片
        RunningRecordListItem(
            session,
            themeConfig.accentColor,
            onClick = { onSessionClick(session) })
    }

    // Adds an 8 dp gap after every row, the last one included.
    Spacer(Modifier.height(8.dp))
}
