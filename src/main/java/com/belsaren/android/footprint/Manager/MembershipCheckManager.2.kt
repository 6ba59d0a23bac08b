package com.belsaren.android.footprint.Manager

import android.content.Context
import android.util.Log
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.model.VersionConfig
import com.belsaren.android.footprint.prefs.AppPrefs
import feature.MemberFeatureNotifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import preference.PreferenceDelegate

/**
 * 会员状态检查管理器
 */
class MembershipCheckManager(private val context: Context) {

    private var lastCheckTime by PreferenceDelegate(context, "membership_last_check_time", 0L)
    private var consecutiveFailures by PreferenceDelegate(context, "membership_consecutive_failures", 0)

    data class RemoteCheckResult(
        val success: Boolean,
        val isVip: Boolean,
        val vipExpireTime: Long,
        val subscription: String?,
        val lastDeviceId: String?,
        val message: String,
        val versionConfig: VersionConfig?
    )

    /**
     * 触发一次会员状态校验（异步）。
     * 成功时会同步更新[UserManager]中的会员字段，失败时累计失败次数，连续失败5次后强制退出登录，并回调[onResult]。
     */
    fun checkMembershipStatus(
        onVersionCheck: (VersionConfig) -> Unit, // 版本检查回调
        onResult: (Boolean, Boolean, Int) -> Unit
    ) {
        // Each call starts its own IO coroutine that the caller cannot cancel, so callbacks may
        // arrive after the caller is gone.
        CoroutineScope(Dispatchers.IO).launch {
            // 1. 获取当前本地状态
            val userManager = UserManager.getInstance(context)
            val profile = userManager.getUserProfile()
            val currentToken = profile?.token
            // Without a token no request is made and neither callback fires.
            if (currentToken.isNullOrEmpty()) {
                return@launch
            }
            val currentExpireTime = profile?.expireTime ?: 0L

            // 2. 判断是否需要跳过检查
            // - 如果已经是永久会员 (接近 Long.MAX_VALUE)，跳过检查
            val isLifetimeMember = currentExpireTime >= Long.MAX_VALUE / 10

            if (isLifetimeMember) {
                withContext(Dispatchers.Main) { onResult(true, false, 0) }
                return@launch
            }

            // 3. 记录最近一次检查时间
            val currentTime = System.currentTimeMillis()
            // This is stored before the request, so a failed request still updates the last check
            // time.
            lastCheckTime = currentTime

            val remoteResult = fetchRemoteStatus(currentToken)
            if (remoteResult.success) {
                // Any success resets the persisted failure count, so only unbroken runs of
                // failures lead to logout.
                consecutiveFailures = 0

                // Handle version check
                if (remoteResult.versionConfig != null) {
                    val vc = remoteResult.versionConfig
                    val currentVersion = com.belsaren.android.footprint.BuildConfig.VERSION_CODE
                    // Only the minimum version forces the callback; latest_version_code is not
                    // compared here.
                    val needUpdate = currentVersion < vc.minVersionCode

                    if (needUpdate) {
                        withContext(Dispatchers.Main) { onVersionCheck(vc) }
                    }
                }

                val newExpireTime = remoteResult.vipExpireTime
                // The profile is non-null here because a token was read from it; a null
                // subscription is stored as an empty string.
                val updatedProfile = profile?.copy(
                    isVip = remoteResult.isVip,
                    expireTime = remoteResult.vipExpireTime,
                    deviceId = remoteResult.lastDeviceId,
                    subscription = remoteResult.subscription ?: ""
                )
                updatedProfile?.let { userManager.handleLoginSuccess(it) }

                if (!remoteResult.isVip) {
                    resetMemberFeatures()
                }

                // An expiry of 0 from a missing field counts as already expired.
                checkAndNotifyExpiry(newExpireTime)

                withContext(Dispatchers.Main) { onResult(true, false, 0) }
            } else {
                handleNetworkCheckFailure(remoteResult.message, userManager, onResult)
            }
        }
    }

    /** 请求服务端会员状态，失败时返回 success 为 false 的结果。 */
    private fun fetchRemoteStatus(token: String): RemoteCheckResult {
        return try {
            val json: JSONObject = ApiService.request(
                "https://api.example/billing/member/status",
                "GET",
                null,
                token
            )
            val isVip = json.optBoolean("is_vip", false)
            // Missing fields default to non-VIP and expiry 0 rather than failing the check.
            val vipExpireTime = json.optLong("vip_expire_time", 0L)
            val subscription = json.optJSONObject("subscription")
            val lastDeviceId: String? = json.optString("last_device_id", null)
            val versionJson = json.optJSONObject("version_config")
            val versionConfig = if (versionJson != null) {
                VersionConfig(
                    versionJson.optInt("latest_version_code", 1),
                    versionJson.optInt("min_version_code", 1),
                    versionJson.optString("download_url", "")
                )
            } else {
                null
            }
            RemoteCheckResult(
                true,
                isVip,
                vipExpireTime,
                subscription?.toString(),
                lastDeviceId,
                "检查成功",
                versionConfig
            )
        } catch (e: Exception) {
            // Parse errors also end up here, so they count toward the five-failure logout.
            Log.e(TAG, "联网检查会员状态失败", e)
            RemoteCheckResult(false, false, 0L, null, null, e.message ?: "网络请求失败", null)
        }
    }

    /** 根据到期时间在主线程提示会员即将到期或已过期。 */
    private suspend fun checkAndNotifyExpiry(expireTime: Long) {
        val currentTime = System.currentTimeMillis()
        val isExpired = expireTime <= System.currentTimeMillis()

        if (expireTime > 0 && !isExpired) {
            val remainingMs = expireTime - currentTime
            // Integer division drops partial days: 30 hours left gives 1, 20 hours gives 0.
            val remainingDays = (remainingMs / (1000 * 60 * 60 * 24)).toInt()

            when {
                remainingDays == 0 -> {
                    val dateFormat = java.text.SimpleDateFormat(
                        "dd",
                        java.util.Locale.getDefault()
                    )
                    val expireDay = dateFormat.format(java.util.Date(expireTime))
                    val today = dateFormat.format(java.util.Date(System.currentTimeMillis()))
                    // 仅保留时分
                    val timeFormat = java.text.SimpleDateFormat(
                        "HH:mm",
                        java.util.Locale.getDefault()
                    )
                    val expireTimeStr = timeFormat.format(java.util.Date(expireTime))

                    // With under 24 hours left, a different day-of-month means the expiry falls
                    // tomorrow.
                    if (expireDay == today) {
                        withContext(Dispatchers.Main) {
                            Log.i(TAG, "会员将于今天 $expireTimeStr 到期")
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            Log.i(TAG, "会员将于明天 $expireTimeStr 到期")
                        }
                    }
                }

                remainingDays in 1..3 -> {
                    withContext(Dispatchers.Main) {
                        Log.i(TAG, "会员将于 $remainingDays 天后到期")
                    }
                }
            }
        } else if (isExpired) {
            withContext(Dispatchers.Main) {
                Log.i(TAG, "会员已过期")
            }
        }
    }

    private suspend fun handleNetworkCheckFailure(
        message: String,
        userManager: UserManager,
        onResult: (Boolean, Boolean, Int) -> Unit
    ) {
        // The count is persisted, so failures add up across app restarts.
        consecutiveFailures++
        Log.w(TAG, "联网会员检查失败 ($consecutiveFailures/5): $message")
        if (consecutiveFailures >= 5) {
            Log.e(TAG, "连续5次检查失败，强制退出登录")
            userManager.clearSession()
            // The arguments are success, forced logout and failure count; logout always reports 5.
            withContext(Dispatchers.Main) { onResult(false, true, 5) }
        } else {
            withContext(Dispatchers.Main) { onResult(false, false, consecutiveFailures) }
        }
    }

    /** 会员失效后将会员专属设置恢复为默认值。 */
    private fun resetMemberFeatures() {
        try {
            // It writes and notifies only when the mode changes, so listeners are not told about a
            // repeated reset.
            if (AppPrefs.sharedInstance.memberFeatureMode != 0) {
                AppPrefs.sharedInstance.memberFeatureMode = 0
                MemberFeatureNotifier.notifyChanged(0)
            }
        } catch (e: Exception) {
            Log.e(TAG, "重置会员专属功能时出错", e)
        }
    }

    companion object {
        private const val TAG = "MembershipCheckManager"

        @Volatile
        var instance: MembershipCheckManager? = null
    }
}
