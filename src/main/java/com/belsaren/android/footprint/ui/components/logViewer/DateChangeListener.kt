package com.belsaren.android.footprint.ui.components.logViewer

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.belsaren.android.footprint.Manager.LocalLogManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import java.util.Date

/**
 * 日期变更监听器
 */
class DateChangeListener(
    val dateState: MutableState<Date>,
    val scope: CoroutineScope,
    val logManager: LocalLogManager,
    val listState: LazyListState,
    val logsState: MutableState<List<String>>,
    val loadingState: MutableState<Boolean>,
    val errorState: MutableState<String?>
) : (Date) -> Unit {

    /**
     * Acts as a plain (Date) -> Unit callback. Each call launches its own load, and earlier loads
     * are not cancelled here.
     */
    override fun invoke(newDate: Date) {
        // 更新日期状态
        dateState.value = newDate
        // 加载新日期的日志
        scope.launch {
            // The date state is already set before this runs, so the new date shows while its logs
            // are still loading.
            loadLog(
                false,
                logManager,
                newDate,
                listState,
                logsState,
                loadingState,
                errorState
            )
        }
    }
}
