/*
 * Loads what the detail panel needs for one date and writes it into the caller's Compose states.
 * The year list, that year's month-day list and the day's points are fetched one after another on
 * the IO dispatcher. The states are then set, the points are reported through onDayDataChanged
 * with true, and the list scrolls near the given point.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max

suspend fun DetailDataPanelLoader(
    targetYear: Int,
    targetMonth: Int,
    targetDay: Int,
    point: StepDataRealmModel,
    onDayDataChanged: (List<StepDataRealmModel>, Boolean) -> Unit,
    dataPointListState: LazyListState,
    context: Context,
    // 年份选择器相关
    availableYears: MutableState<List<Int>>,
    availableDays: MutableState<List<Pair<Int, Int>>>,
    // 日期选择器相关
    selectedYear: MutableState<Int?>,
    selectedMonth: MutableState<Int?>,
    selectedDay: MutableState<Int?>,
    // 数据相关
    dataPoints: MutableState<List<StepDataRealmModel>>,
    singleSelectedDataPoint: MutableState<StepDataRealmModel?>
) {

    val realmManager = RealmModelManager.getInstance()
    
    // 有数据的年份
    val years = withContext(Dispatchers.IO){
        DbYearsLoader(realmManager, targetYear)
    }
    


    //特定年份-有数据的天数
    val yearMonthDays = withContext(Dispatchers.IO){
        AvailableDaysLoader(realmManager, targetYear, targetMonth, targetDay)
    }
    
    //特定年月日-点列表
    val points = withContext(Dispatchers.IO){
        PointsLoader(context, targetYear, targetMonth, targetDay)
    }

    // These writes run on the caller's context, and only after all three loads have finished.
    availableYears.value = years // 记录有数据的年份
    availableDays.value = yearMonthDays // 月份
    selectedYear.value = targetYear     // 初始化当前选择
    selectedMonth.value = targetMonth  // 初始化当前选择
    selectedDay.value = targetDay      // 初始化当前选择

    dataPoints.value = points
    singleSelectedDataPoint.value = point
    onDayDataChanged(points,true)


    // Points are matched by dataTime, so the first point with the same timestamp is the target;
    // with no match, no scroll happens.
    val index = dataPoints.value.indexOfFirst { it.dataTime == point.dataTime }
    if (index >= 0) {
        // 计算滚动位置，使目标项上方保留几个项目
        val itemsAbove =  3 // 计算上方应该显示多少个项目
        // This keeps three items above the target: index 10 scrolls to 7, and index 1 clamps to 0.
        val scrollToIndex = max(0, index - itemsAbove)     //在有序点model列表中的index
        
        // 滚动到计算出的位置
        dataPointListState.animateScrollToItem(scrollToIndex)
    }

}
