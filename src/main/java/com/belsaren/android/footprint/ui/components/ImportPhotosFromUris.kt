/*
 * Imports only the given URIs. PhotoImportHelper turns them into photo data, RealmModelManager
 * stores it, and a toast reports how many entries were imported, with the caller's isImporting
 * flag cleared at the end.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.utils.PhotoImportHelper

internal suspend fun importPhotosFromUris(
    context: Context,
    uris: List<Uri>,
    isImporting: MutableState<Boolean>,
) {
    try {
        val helper = PhotoImportHelper(context)
        // The success count is taken from this returned list's size, not from uris.size.
        val photoList = helper.getPhotoDataFromUris(uris)
        RealmModelManager.getInstance(context).importPhotoData(photoList)
        Toast.makeText(
            context,
            context.getString(R.string.import_photo_success, photoList.size),
            Toast.LENGTH_LONG,
        ).show()
    } catch (e: Exception) {
        e.printStackTrace()
        Toast.makeText(context, "Import failed: ${e.message}", Toast.LENGTH_SHORT).show()
    } finally {
        // The reset sits in finally, so the flag clears after success, after a caught Exception or
        // on cancellation.
        isImporting.value = false
    }
}
