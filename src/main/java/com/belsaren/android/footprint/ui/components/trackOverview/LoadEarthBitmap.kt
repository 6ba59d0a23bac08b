/*
 * Decodes the Earth texture asset on the IO dispatcher into earthBitmap; any exception is printed
 * and leaves the state as it was, and the asset stream is closed either way.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadEarthBitmap(
    context: Context,
    earthBitmap: MutableState<Bitmap?>
) {
    withContext(Dispatchers.IO) {
        try {
            context.assets.open("Earth_DiffuseMap.jpg").use { inputStream ->
                earthBitmap.value = BitmapFactory.decodeStream(inputStream)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
