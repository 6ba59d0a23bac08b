/*
 * Reads photo data from the gallery through PhotoImportHelper, stores it with RealmModelManager
 * and reports the number imported in a toast. As a suspend function it must run inside a
 * coroutine, and it clears the caller's isImporting flag when it ends.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.utils.PhotoImportHelper

internal suspend fun importPhotosFromGallery(
    context: Context,
    isImporting: MutableState<Boolean>,
) {
    try {
        val helper = PhotoImportHelper(context)
        val photoList = helper.getPhotoDataFromGallery()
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
        // The finally block resets the flag after success, after any caught Exception and on
        // cancellation, so a loading state driven by it does not stay on.
        isImporting.value = false
    }
}
