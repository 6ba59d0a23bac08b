/*
 * When the trigger counter is positive, takes a Mapbox snapshot and hands back the image with its
 * bottom 80 pixels cropped off.
 */
package com.belsaren.android.footprint.map.mapbox

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.mapbox.maps.MapView

fun snapshotMap(
    snapshotTrigger: Int,
    mapView: MutableState<MapView>,
    onSnapshotReady: (Bitmap) -> Unit
) {
    if (snapshotTrigger > 0) {
        mapView.value?.snapshot { bitmap ->
            if  (bitmap!=null) {
                val removeCount = 80
                // A bitmap 80 px tall or shorter is returned uncropped: a height of 60 gives
                // cropHeight -20, so all 60 rows are kept.
                val cropHeight = bitmap.height - removeCount
                val cropBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    if (cropHeight > 0) cropHeight else bitmap.height
                )
                onSnapshotReady(cropBitmap)
            }
        }
    }
}
