/*
 * Saves newName as the custom POI name at the stay point's center; trip entries in memory are not
 * updated here.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import com.belsaren.android.footprint.map.tencent.TencentGeoManager

internal suspend fun renameStayPoint(context: Context, stayPoint: StayPoint, newName: String){
    TencentGeoManager.getInstance(context).updateCustomPoiName(stayPoint.centerLat, stayPoint.centerLng, newName)
}
