/*
 * A suspend wrapper that returns the step data for one calendar date through loadStepData; the
 * detail panel loader calls it.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import com.belsaren.android.footprint.model.StepDataRealmModel

suspend fun PointsLoader(
    context: Context,
    targetYear: Int,
    targetMonth: Int,
    targetDay: Int
): List<StepDataRealmModel> {
    // 加载目标日期的数据
    return loadStepData(context, targetYear, targetMonth, targetDay)
}
