/*
 * Writes the given points to a CSV file in the app cache and offers it through a share chooser.
 * Rows are sorted by dataTime and formatted with Locale.US so decimals always use a dot. Writing
 * runs on the caller's dispatcher, while the toasts and the share intent switch to the main
 * thread. Any exception produces a failure toast with its message rather than propagating.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.StepDataRealmModel
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun exportDailyCsv(
    context: Context,
    selectedYear: MutableState<Int?>,
    selectedMonth: MutableState<Int?>,
    selectedDay: MutableState<Int?>,
    dataPoints: MutableState<List<StepDataRealmModel>>,
) {
    try {
        // A null year becomes "0000" and a null month or day becomes 0, each zero-padded to two
        // digits; year 2024, month 3, day 7 gives the prefix plus "20240307.csv".
        val fileName = context.getString(R.string.export_filename_daily_prefix) + "${selectedYear.value ?: "0000"}${String.format("%02d", selectedMonth.value ?: 0)}${String.format("%02d", selectedDay.value ?: 0)}.csv"
        val file = File(context.cacheDir, fileName)
        FileOutputStream(file).use { out ->
            out.write("dataTime,locType,longitude,latitude,heading,accuracy,speed,distance,isBackForeground,stepType,altitude\n".toByteArray())
            // locType, isBackForeground and stepType are always exported as 0
            dataPoints.value.sortedBy { it.dataTime }.forEach { e ->
                out.write(String.format(Locale.US,"%d,%d,%.6f,%.6f,%.6f,%.6f,%.6f,%.6f,%d,%d,%.6f\n",
                    e.dataTime.toLong(), 0, e.longitude, e.latitude, e.heading, e.hAccuracy, e.speed, e.distance, 0, 0, e.altitude).toByteArray())
            }
        }
        withContext(Dispatchers.Main) {
            Toast.makeText(context, context.getString(R.string.export_success_share), android.widget.Toast.LENGTH_SHORT).show()
            // getUriForFile throws if no provider with this authority covers the cache directory,
            // and that exception lands in the catch below.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND).apply { type = "text/csv"; putExtra(Intent.EXTRA_STREAM, uri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_data_title)))
        }
    } catch (e: Exception) { withContext(Dispatchers.Main) { Toast.makeText(context, context.getString(R.string.export_failed_msg, e.message ?: ""), android.widget.Toast.LENGTH_SHORT).show() } }
}
