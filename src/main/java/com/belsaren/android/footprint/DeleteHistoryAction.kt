/*
 * Wraps deleting one train import history record as a no-argument callback. Invoking it launches a
 * coroutine in the given scope that deletes the record by its importId, then shows the supplied
 * toast text.
 */
package com.belsaren.android.footprint

import android.content.Context
import android.widget.Toast

import com.belsaren.android.footprint.Manager.TrainImportManager
import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel

import io.realm.kotlin.Realm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteHistoryAction(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val realm: Realm,
    private val history: TrainImportHistoryRealmModel,
    private val toastDeleted: String,
) : Function0<Unit> {
    override fun invoke() {
        coroutineScope.launch {
            TrainImportManager.deleteImportRecord(context, realm, history.importId)
            // The toast runs only after deleteImportRecord returns without throwing, in the same
            // coroutine.
            Toast.makeText(context, toastDeleted, Toast.LENGTH_SHORT).show()
        }
    }
}
