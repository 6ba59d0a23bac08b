/*
 * Imports the photos behind a caller-chosen list of URIs. It reads their photo data, saves it
 * through the shared RealmModelManager, and shows a long toast with the number imported. Its
 * results reach the UI only through the two MutableState flags.
 */
package com.belsaren.android.footprint.ui.components.guideScreen

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.utils.PhotoImportHelper

suspend fun GuideMediaLocationPermLauncher(
    context: Context,
    uris: List<Uri>,
    photoPermissionGranted: MutableState<Boolean>,
    isImportingPhotos: MutableState<Boolean>
) {
    try {
        val photoDataList = PhotoImportHelper(context).getPhotoDataFromUris(uris)
        val realmModelManager = RealmModelManager.getInstance(context)
        realmModelManager.importPhotoData(photoDataList)
        Toast.makeText(
            context,
            context.getString(R.string.import_photo_success, photoDataList.size),
            Toast.LENGTH_LONG
        ).show()
        // Reached only if reading and saving both succeed; any exception skips this and shows a
        // short error toast.
        photoPermissionGranted.value = true
    } catch (e: Exception) {
        e.printStackTrace()
        Toast.makeText(context, "Import failed: ${e.message}", Toast.LENGTH_SHORT).show()
    } finally {
        // Cleared on success and on failure, so the importing state is never left set.
        isImportingPhotos.value = false
    }
}
