/*
 * Maps a running data record to its dataTime value, returned untyped as Any?.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import com.belsaren.android.footprint.model.RunningDataRealmModel

// 取出运动数据记录的时间
class DataTimeMapper : (RunningDataRealmModel) -> Any? {
	override fun invoke(model: RunningDataRealmModel): Any? = model.dataTime
}
