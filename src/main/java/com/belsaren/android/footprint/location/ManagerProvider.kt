/*
 * Zero-argument function whose result depends on type: 0 gives the Tencent location manager, 1
 * gives the log manager, and any other value gives the TencentMapSDK string from the application's
 * manifest metadata.
 */
package com.belsaren.android.footprint.location

import android.content.pm.PackageManager
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.tencent.map.geolocation.TencentLocationManager

class ManagerProvider(private val manager: FootprintTencentLocationManager, private val type: Int) :
    Function0<Any?> {
    override fun invoke(): Any? = when (type) {
        0 -> {
            TencentLocationManager.getInstance(manager.context)
        }

        1 -> {
            LocalLogManager.getInstance(manager.context)
        }

        else -> {
            // 从 AndroidManifest 获取腾讯定位 API Key
            try {
                val ai = manager.context.packageManager.getApplicationInfo(
                    manager.context.packageName,
                    PackageManager.GET_META_DATA
                )
                val bundle = ai.metaData
                // A missing key, a missing metadata bundle or a failed lookup all yield an empty
                // string.
                bundle.getString("TencentMapSDK") ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }
    }
}
