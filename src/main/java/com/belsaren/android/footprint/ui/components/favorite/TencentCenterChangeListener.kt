/*
 * Reports the camera's target latitude and longitude only when a camera move finishes, so callers
 * get no updates while the map is being dragged.
 */
package com.belsaren.android.footprint.ui.components.favorite

import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition

internal class TencentCenterChangeListener(
    private val onCenterChanged: (Double, Double) -> Unit
) : TencentMap.OnCameraChangeListener {
    override fun onCameraChange(position: CameraPosition) = Unit
    override fun onCameraChangeFinished(position: CameraPosition) {
        onCenterChanged(position.target.latitude, position.target.longitude)
    }
}
