/*
 * Opens ImportPreviewMapActivity for one saved import history entry. It passes the entry's import
 * id, start and end stations and start and end times as intent extras, alongside an is_history
 * flag set to true. The activity must read these exact keys with matching types.
 */
package com.belsaren.android.footprint

import android.content.Context
import android.content.Intent

import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel

internal class OpenHistoryAction(
    private val context: Context,
    private val history: TrainImportHistoryRealmModel,
) : Function0<Unit> {
    override fun invoke() {
        context.startActivity(
            Intent(context, ImportPreviewMapActivity::class.java).apply {
                putExtra("is_history", true)
                putExtra("import_id", history.importId)
                putExtra("start_station", history.startStation)
                putExtra("end_station", history.endStation)
                putExtra("start_time", history.startTime)
                putExtra("end_time", history.endTime)
            },
        )
    }
}
