/*
 * Imports photo data read from the device gallery itself rather than from given URIs. The data is
 * then saved through the shared RealmModelManager, and a toast shows how many photos were
 * imported.
 */
package com.belsaren.android.footprint.ui.components.guideScreen

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.utils.PhotoImportHelper

suspend fun PhotoPermissionLauncher(
    context: Context,
    photoPermissionGranted: MutableState<Boolean>,
    isImportingPhotos: MutableState<Boolean>
) {
    try {
        val photoDataList = PhotoImportHelper(context).getPhotoDataFromGallery()
        val realmModelManager = RealmModelManager.getInstance(context)
        realmModelManager.importPhotoData(photoDataList)
        Toast.makeText(
            context,
            context.getString(R.string.import_photo_success, photoDataList.size),
            Toast.LENGTH_LONG
        ).show()
        // Marks permission as granted only after the whole import succeeded; a failure leaves this
        // flag unchanged.
        photoPermissionGranted.value = true
    } catch (e: Exception) {
        e.printStackTrace()
        Toast.makeText(context, "Import failed: ${e.message}", Toast.LENGTH_SHORT).show()
    } finally {
        // Runs after either outcome, so the import indicator always turns off.
        isImportingPhotos.value = false
    }
}
