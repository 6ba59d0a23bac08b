/*
 * Pulls a train ticket's date, departure time, train number and stations out of ML Kit
 * text-recognition output. parseTrainTicket flattens all blocks into one line list and looks for
 * the first line matching the year-month-day pattern. When found, that line's bounding box becomes
 * the anchor: the time is searched in a band around it, and the train number and station lines in
 * a band above it. Without a date line, the time and train number come from the first matches in
 * the whole text, and stations from lines below the top 15% of the text area. Station names go
 * through StationText.clean.
 */
package com.belsaren.android.footprint.Manager

import android.util.Log
import com.google.mlkit.vision.text.Text
import java.util.regex.Pattern
import ocr.StationText

/**
 * 车票识别结果
 */
data class TrainOCRResult(
    var dateStr: String? = null,
    var timeStr: String? = null,
    var trainNumber: String? = null,
    var startStation: String? = null,
    var endStation: String? = null
)

/**
 * Reads a ticket from the recognised text: date (yyyy-MM-dd), departure time (HH:mm), train number
 * and the two stations, located around the date line. Fields it cannot find stay null.
 */
fun parseTrainTicket(visionText: Text): TrainOCRResult
{
    // Every field starts as null and stays null if the OCR text cannot supply it.
    // The result is returned even when there are no lines.
    val info = TrainOCRResult()
    info.dateStr = null
    info.timeStr = null
    info.trainNumber = null
    info.startStation = null
    info.endStation = null
    Log.d("TrainOCRManager", "Full OCR text: " + visionText.text)
    // Lines are gathered in block order, and each later "first match" means first in this order.
    val lines = ArrayList<Text.Line>()
    for (block in visionText.textBlocks)
    {
        lines.addAll(block.lines)
    }
    if (lines.isNotEmpty())
    {
        // Spaces around the 年/月/日 markers are allowed; a one-digit month or day is zero-padded, so
        // month 3 becomes 03.
        val datePattern = Pattern.compile("(\\d{4})\\s*年\\s*(\\d{1,2})\\s*月\\s*(\\d{1,2})\\s*日")
        // Accepts either an ASCII or a full-width colon; the hour is padded, so 8:05 becomes
        // 08:05.
        val timePattern = Pattern.compile("(\\d{1,2})\\s*[:：]\\s*(\\d{2})")
        // One of the letters G, D, C or K followed by digits; only the first such run in a line is
        // taken.
        val trainNumberPattern = Pattern.compile("([GDCK]\\d+)")
        // 含有这些词的"站"字行不是车站名
        val excludedWords = listOf("退票", "改签", "说明", "报销", "仅供", "有效期", "检查", "码")
        // Only the first line containing a date serves as the anchor, because the loop breaks
        // after it.
        var dateLine: Text.Line? = null
        for (line in lines)
        {
            val matcher = datePattern.matcher(line.text)
            if (!matcher.find())
            {
                continue
            }
            val year = matcher.group(1)
            val month = matcher.group(2)?.padStart(2, '0')
            val day = matcher.group(3)?.padStart(2, '0')
            info.dateStr = "$year-$month-$day"
            dateLine = line
            break
        }
        if (dateLine != null)
        {
            // 以日期行为基准：时间在日期行附近，车次和车站在其上方
            val dateBox = dateLine.boundingBox
            // Example: a date line centred at 400 with height 30 gives topLimit 160, a time band
            // of 370..460 and a train and station band of 160..400. Without a box, a centre of 0
            // and a height of 50 are assumed.
            val dateCenterY = dateBox?.centerY() ?: 0
            val lineHeight = dateBox?.height() ?: 50
            val topLimit = dateCenterY - lineHeight * 8
            val stationLines = ArrayList<Text.Line>()
            for (line in lines)
            {
                val text = line.text.trim()
                // A line without a bounding box can't be placed relative to the date, so it is
                // skipped; the sort below therefore never meets a null box.
                val box = line.boundingBox ?: continue
                val centerY = box.centerY()
                // The time is taken from the first matching line whose centre lies between one
                // line height above and two line heights below the date centre.
                if (info.timeStr == null && centerY <= dateCenterY + lineHeight * 2 && dateCenterY - lineHeight <= centerY)
                {
                    val matcher = timePattern.matcher(text)
                    if (matcher.find())
                    {
                        info.timeStr = "${matcher.group(1)?.padStart(2, '0')}:${matcher.group(2)}"
                    }
                }
                if (info.trainNumber == null && centerY in topLimit..dateCenterY)
                {
                    val matcher = trainNumberPattern.matcher(text)
                    if (matcher.find())
                    {
                        info.trainNumber = matcher.group(1)
                    }
                }
                // A station candidate contains 站, lies in the band above the date line and has
                // none of the excluded words; any number of lines may qualify.
                if (text.contains("站") && centerY in topLimit..dateCenterY && excludedWords.none { text.contains(it) })
                {
                    stationLines.add(line)
                }
            }
            if (stationLines.isNotEmpty())
            {
                // Candidates are ordered by left edge: the leftmost gives the start station and
                // the rightmost the end. With a single candidate, only the start is set.
                val sorted = stationLines.sortedBy { it.boundingBox?.left ?: 0 }
                if (sorted.size >= 2)
                {
                    info.startStation = StationText.clean(sorted.first().text)
                    info.endStation = StationText.clean(sorted.last().text)
                }
                else
                {
                    info.startStation = StationText.clean(sorted[0].text)
                }
            }
        }
        else
        {
            // 没有日期行时，按整体文字范围估算车站所在区域
            val boxes = lines.mapNotNull { it.boundingBox }
            val minTop = boxes.minOfOrNull { it.top } ?: 0
            val maxBottom = boxes.maxOfOrNull { it.bottom } ?: 1000
            // Example: a top of 100 and a bottom of 1100 give a limit of 250, and station lines
            // need a top strictly above that value. With no boxes, the limit is 150 and each
            // line's top counts as 0, so no station is found.
            val stationTopLimit = (maxBottom - minTop) * 0.15 + minTop
            val fullText = visionText.text
            // Without an anchor, the first time and train-number matches anywhere in the full text
            // are taken.
            val timeMatcher = timePattern.matcher(fullText)
            if (timeMatcher.find())
            {
                info.timeStr = "${timeMatcher.group(1)?.padStart(2, '0')}:${timeMatcher.group(2)}"
            }
            val trainMatcher = trainNumberPattern.matcher(fullText)
            if (trainMatcher.find())
            {
                info.trainNumber = trainMatcher.group(1)
            }
            val stationLines = lines.filter { line ->
                line.text.contains("站") &&
                    (line.boundingBox?.top ?: 0) > stationTopLimit &&
                    excludedWords.none { line.text.contains(it) }
            }
            if (stationLines.isNotEmpty())
            {
                val sorted = stationLines.sortedBy { it.boundingBox?.left ?: 0 }
                info.startStation = StationText.clean(sorted.first().text)
                if (sorted.size >= 2)
                {
                    info.endStation = StationText.clean(sorted.last().text)
                }
            }
        }
    }
    return info
}
