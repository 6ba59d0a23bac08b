/*
 * Parses one comma-separated line of the eleven-column standard export into either a photo record
 * or a track point. It returns null when the line is blank, has the wrong column count or holds an
 * unparsable number, and also when a track point falls outside valid coordinates. validateHeader
 * checks the header line on its own; parseLine does not recognise a header, and one passed to it
 * fails at toLong and yields null. The locType, distance and isBackForeground columns are read
 * past and never used.
 */
package app.csv

import android.util.Log
import com.belsaren.android.footprint.model.PhotoDataRealmModel
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.utils.csv.ParsedCsvData.Photo
import com.belsaren.android.footprint.utils.csv.ParsedCsvData
import com.belsaren.android.footprint.utils.csv.ParsedCsvData.Track
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * 标准格式CSV解析策略
 * 格式: dataTime,locType,longitude,latitude,heading,accuracy,speed,distance,isBackForeground,stepType,altitude
 */
class StandardCsvStrategy : CsvLineParser {
    companion object {
        private const val TAG = "StandardCsvStrategy"
        
        /**
         * 验证 CSV Header
         */
        fun validateHeader(header: String): Boolean {
            // Names are compared by position and case-insensitively, so "DataTime" passes but a
            // header with the same names in another order fails.
            val expectedColumns = listOf(
                "dataTime",
                "locType", 
                "longitude",
                "latitude",
                "heading",
                "accuracy",
                "speed",
                "distance",
                "isBackForeground",
                "stepType",
                "altitude"
            )
            
            // Only commas split the header, so quoted names keep their quotes and fail the
            // comparison, while spaces around a name are trimmed away.
            val actualColumns = header.split(",").map { it.trim() }
            
            // Checking the count first means the positional loop below never runs past either
            // list, so getOrNull there is only a guard.
            if (actualColumns.size != expectedColumns.size) {
                Log.w(TAG, "列数不匹配，期望${expectedColumns.size}列，实际${actualColumns.size}列")
                return false
            }
            
            expectedColumns.forEachIndexed { index, expected ->
                if (actualColumns.getOrNull(index)?.lowercase() != expected.lowercase()) {
                    Log.w(TAG, "第${index+1}列名称不匹配，期望'$expected'，实际'${actualColumns.getOrNull(index)}'")
                    return false
                }
            }
            
            return true
        }
    }
    
    override fun parseLine(lineNumber: Int, line: String): ParsedCsvData? {
        if (line.isBlank()) {
            Log.w(TAG, "第${lineNumber}行为空或null")
            return null
        }
        
        // Kotlin's split keeps empty trailing fields, so "a,b," gives three values. A quoted field
        // that contains a comma adds a column, and the line is dropped.
        val values = line.split(",")
        if (values.size != 11) {
            Log.w(TAG, "第${lineNumber}行列数不正确，期望11列，实际${values.size}列")
            return null
        }
        
        return try {
            // The value is taken as whole seconds since the epoch because it is later passed to
            // Instant.fromEpochSeconds. A fractional value such as "1700000000.5" throws
            // NumberFormatException, and the line is dropped.
            val dataTime = values[0].trim().toLong()
            val longitude = values[2].trim().toDouble()
            val latitude = values[3].trim().toDouble()
            val heading = values[4].trim().toDouble()
            val hAccuracy = values[5].trim().toDouble()
            val actualSpeed = values[6].trim().toDouble()
            // stepType picks the record kind: 1 gives a photo, and any other integer gives a track
            // point.
            val stepType = values[9].trim().toInt()
            val altitude = values[10].trim().toDouble()
            
            // 根据stepType判断是照片还是轨迹点
            if (stepType == 1) {
                // 照片数据
                val photo = PhotoDataRealmModel().apply {
                    // Photos skip the coordinate range check that track points get, so
                    // out-of-range positions are kept here.
                    this.dataTime = dataTime
                    this.longitude = longitude
                    this.latitude = latitude
                    this.altitude = altitude
                    this.hAccuracy = hAccuracy
                    // The line has a single accuracy column, so it fills both the horizontal and
                    // the vertical accuracy.
                    this.vAccuracy = hAccuracy
                    this.speed = if (actualSpeed < 0) 0.0 else actualSpeed
                    this.course = heading
                    
                    // 完整的时间信息
                    val instant = Instant.fromEpochSeconds(dataTime)
                    // The calendar fields follow the device's current time zone, so a timestamp
                    // just before midnight UTC falls on the next day in UTC+8.
                    val dateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
                    this.year = dateTime.year
                    this.month = dateTime.monthNumber
                    this.day = dateTime.dayOfMonth
                    this.dayOfThisYear = dateTime.dayOfYear
                    
                }
                
                Photo(photo)
            } else {
                // 轨迹点数据
                // 验证坐标
                if (latitude !in -90.0..90.0 || longitude !in -180.0..180.0) {
                    Log.w(TAG, "第${lineNumber}行坐标无效: lat=$latitude, lng=$longitude")
                    return null
                }
                
                // 时间信息
                val instant = Instant.fromEpochSeconds(dataTime)
                val dateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
                val year = dateTime.year
                val dayOfThisYear = dateTime.dayOfYear
                val day = dateTime.dayOfMonth
                
                // Unlike the photo branch, no month field is set on a track point.
                val track = StepDataRealmModel().apply {
                    this.dataTime = dataTime
                    this.longitude = longitude
                    this.latitude = latitude
                    this.year = year
                    this.day = day
                    this.dayOfThisyear = dayOfThisYear
                    this.heading = heading
                    this.altitude = altitude
                    this.hAccuracy = hAccuracy
                    this.vAccuracy = hAccuracy
                    this.speed = if (actualSpeed < 0) 0.0 else actualSpeed
                    // The distance column in the line is ignored and each track point starts at
                    // 0.0.
                    this.distance = 0.0
                }
                
                Track(track)
            }
            
        } catch (e: NumberFormatException) {
            Log.w(TAG, "第${lineNumber}行数据格式错误: ${e.message}")
            null
        } catch (e: Exception) {
            // Any exception other than a number-format error lands here. Both catch branches drop
            // only this line by returning null.
            Log.w(TAG, "第${lineNumber}行解析失败: ${e.message}")
            null
        }
    }
}
