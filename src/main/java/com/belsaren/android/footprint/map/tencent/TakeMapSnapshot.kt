/*
 * Takes a map snapshot when the trigger is positive, hiding the logo first, and passes on the
 * image with its bottom strip cropped away.
 */
package com.belsaren.android.footprint.map.tencent

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.tencent.tencentmap.mapsdk.maps.TencentMap

/**
 * snapshotTrigger 大于 0 时截取地图，并回调裁剪后的图片
 */
internal fun takeMapSnapshot(
    snapshotTrigger: Int,
    tencentMap: MutableState<TencentMap?>,
    onSnapshotReady: (Bitmap) -> Unit,
) {
    if (snapshotTrigger > 0) {
        // 隐藏 Logo
        tencentMap.value?.uiSettings?.let {
            // The logo is shrunk to nothing before the snapshot is requested, so it does not
            // appear in the captured image.
            it.setLogoScale(0f)
            it.setLogoSize(0)
        }
        // A null bitmap produces no callback.
        tencentMap.value?.snapshot { bitmap ->
            if (bitmap != null) {
                // 裁掉底部 80px
                val cropHeight = if (bitmap.height > 80) bitmap.height - 80 else bitmap.height
                // For example, a 1080x1920 bitmap becomes 1080x1840, while one 80 px tall or
                // shorter is kept whole.
                val croppedBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    cropHeight
                )
                onSnapshotReady(croppedBitmap)
            }
        }
    }
}
