/*
 * Deletes the points queued for pre-delete and refreshes the screen state. It first registers
 * their timestamps as ignored with the location recorder, then deletes them through the Realm
 * manager by those same timestamps. After a successful delete it reloads the selected day. If that
 * day is now empty, it moves to the date from getFirstDataDate, rebuilds that year's day list and
 * loads it. It then leaves pre-delete mode, clears the queued and selected points and reports the
 * deleted list.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.StepDataRealmModel
import java.util.Calendar

/**
 * 删除预删除的数据点并更新相关状态
 * 该方法处理删除操作后的数据重新加载和UI状态更新
 */
private suspend fun deleteSelectedDataPoints(
    context : Context,
    onConfirmDelete : (List<StepDataRealmModel>) -> Unit,
    preDeleteDataPoints : MutableState<List<StepDataRealmModel>>,
    selectedYear : MutableState<Int?>,
    selectedMonth : MutableState<Int?>,
    selectedDay : MutableState<Int?>,
    onDayDataChanged : (List<StepDataRealmModel>, Boolean) -> Unit,
    dataPoints : MutableState<List<StepDataRealmModel>>,
    availableDays : MutableState<List<Pair<Int, Int>>>,
    isPreDeleteMode : MutableState<Boolean>,
    selectedDataTimePoints : MutableState<Set<Long>>
){
    try {
        val modelManager = RealmModelManager.getInstance();

        // 标记忽略这些被删除的点位
        val ignoreLocations = preDeleteDataPoints.value.map { it.dataTime }
        val locationDataRecorder = LocationDataRecorder.getInstance(context);
        // The timestamps are registered as ignored before the delete runs, so they stay registered
        // even if the delete fails or throws.
        locationDataRecorder.addIgnoredLocations( ignoreLocations )

        val deleteResult = modelManager.deleteDataPoints(ArrayList(ignoreLocations));
        // A false result returns at once, leaving pre-delete mode, the queued points and the
        // selection unchanged and skipping onConfirmDelete.
        if (!deleteResult) {
            return;       }

        // Without a full year, month and day the reload is skipped, but the cleanup and callback
        // below still run.
        if (selectedYear.value != null && selectedMonth.value != null && selectedDay.value != null) {
            // 直接加载原日期的数据
            val loadedData = loadStepData(context, selectedYear.value!!, selectedMonth.value!!, selectedDay.value!!)
            if (loadedData.isNotEmpty()) {
                // 数据仍然存在，更新UI
                dataPoints.value = loadedData
                // The flag is false here and true only in the branch that moved to another date.
                onDayDataChanged(dataPoints.value, false)
            } else {
                // 原日期已无数据，查找其他有数据的日期
                val firstDateInfo = modelManager.getFirstDataDate(selectedYear.value!!, selectedMonth.value!!, selectedDay.value!!)
                if (firstDateInfo != null) {
                    selectedYear.value = firstDateInfo.first
                    selectedMonth.value = firstDateInfo.second
                    selectedDay.value = firstDateInfo.third

                    val calendar = Calendar.getInstance()
                    val currentYear = calendar.get(Calendar.YEAR)
                    val currentMonth = calendar.get(Calendar.MONTH) + 1 // 月份从0开始，需要+1
                    val currentDay = calendar.get(Calendar.DAY_OF_MONTH)

                    // 获取该年所有有数据的日期
                    val allDays = modelManager.getAllDaysInYear(firstDateInfo.first).map { Pair(it.second, it.third) }
                    val allDaysMutable = allDays.toMutableList()

                    // 如果是当前年，确保今天在列表中，不存在时插入到第一个位置
                    if (firstDateInfo.first == currentYear) {
                        val today = Pair(currentMonth, currentDay)
                        if (!allDaysMutable.contains(today)) {
                            // For example, if today is 15 March of that year and has no data, (3,
                            // 15) is put at index 0.
                            allDaysMutable.add(0, today)
                        }
                    }

                    availableDays.value = allDaysMutable

                    // 加载该日期的数据
                    val newData = loadStepData(context, firstDateInfo.first, firstDateInfo.second, firstDateInfo.third)
                    dataPoints.value = newData
                    onDayDataChanged(dataPoints.value, true)
                } else {
                    // 没有数据了
                    dataPoints.value = emptyList()
                    onDayDataChanged(dataPoints.value, false)
                }
            }
        }

        // 关闭提前删除模式
        val deletedPoints = preDeleteDataPoints.value
        // The deleted points are read above before the list is cleared, so onConfirmDelete gets
        // the removed points rather than an empty list.
        isPreDeleteMode.value = false

        // 清空提前删除待删除数据点
        preDeleteDataPoints.value = emptyList()


        // 清空当前选中的数据点
        selectedDataTimePoints.value = emptySet()

        // 调用回调函数
        onConfirmDelete(deletedPoints)
    } catch (e: Exception) {
        // Errors are only printed, and any state already changed before the throw is not restored.
        println("Delete failed: ${e.message}")
    }
}
