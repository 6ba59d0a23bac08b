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

/**
 * Reads the day's log (tail or all) into logsState and scrolls to its last line. A failure leaves
 * the lines as they were and sets errorState; loadingState is cleared in every case.
 */
private suspend fun loadLog(
    fetchAll: Boolean,
    logManager: LocalLogManager,
    date: Date,
    listState: LazyListState,
    logsState: MutableState<List<String>>,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>
) {
    loadingState.value = true
    errorState.value = null
    try {
        val result = logManager.getLogReadResultByDate(date, fetchAll)
        logsState.value = result.lines
        if (result.lines.isNotEmpty()) {
            listState.scrollToItem(result.lines.lastIndex)
        }
    } catch (e: Exception) {
        errorState.value = e.message
    } finally {
        loadingState.value = false
    }
}
