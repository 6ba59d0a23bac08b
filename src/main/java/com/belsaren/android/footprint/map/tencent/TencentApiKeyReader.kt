/*
 * Reads the TencentMapSDK entry from the app's manifest meta-data through the owner's context. It
 * returns an empty string when the entry is absent or the lookup throws, including a null metaData
 * bundle.
 */
package com.belsaren.android.footprint.map.tencent

import android.content.pm.PackageManager

class TencentApiKeyReader(private val owner: TencentGeoManager) : () -> String {
    override fun invoke(): String {
        try {
            val appInfo = owner.context.packageManager.getApplicationInfo(
                owner.context.packageName, PackageManager.GET_META_DATA
            )
            return appInfo.metaData.getString("TencentMapSDK") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }
}
