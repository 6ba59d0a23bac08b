/*
 * Reports whether Google Play services answer SUCCESS; any other status, or any Throwable (errors
 * as well as exceptions), gives false.
 */
package app.browser

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Google Play 服务是否可用；Fused 定位与 ML Kit 只在可用时使用。
 */
object GmsAvailability {
    @JvmStatic
    fun isAvailable(context: Context): Boolean = try {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    } catch (e: Throwable) {
        false
    }
}
