/*
 * Returns a stable device id. It uses ANDROID_ID when available; otherwise it uses a UUID kept in
 * the shared preferences file.
 */
package app.browser

import android.content.Context
import android.provider.Settings
import delegate.PreferenceDelegate
import java.util.UUID

/**
 * 设备标识：游客会员、游客订单按它归属。优先用 ANDROID_ID（与登录、单设备校验所用一致），
 * 取不到时生成一个 UUID 并保存，之后一直沿用。
 */
object DeviceIdHelper {

    private const val KEY_DEVICE_ID = "device_id"

    fun getDeviceId(context: Context): String {
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            null
        }
        // An exception, a null value or an empty ANDROID_ID all fall through to the stored UUID.
        if (!androidId.isNullOrEmpty()) return androidId
        val prefs = context.applicationContext
            .getSharedPreferences(PreferenceDelegate.PREFS_NAME, Context.MODE_PRIVATE)
        // The UUID is created only on the first miss and saved with apply(), so later calls return
        // the same value.
        return prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }
    }
}
