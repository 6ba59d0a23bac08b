/*
 * Refreshes membership status from a coroutine, handling three cases. A pending purchase order
 * saved in AppPrefs is checked first. Otherwise a logged-in user's status comes from the billing
 * endpoint, and a guest's status comes from the server by device id. Results go to UserManager or
 * GuestMembershipManager, expiry toasts are shown, and VIP-only settings return to defaults when
 * membership lapses. lastCheckTime and consecutiveFailures persist through PreferenceDelegate
 * across calls, and five failed logged-in fetches in a row force a logout. onResult and
 * onVersionCheck are always invoked on the main dispatcher, while network requests run on the
 * caller's dispatcher.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.api.queryGuestOrderStatus
import com.belsaren.android.footprint.api.queryOrderPaymentStatus
import com.belsaren.android.footprint.model.VersionConfig
import com.belsaren.android.footprint.prefs.AppPrefs
import app.browser.DeviceIdHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import theme.MapDisplayTypeState
import delegate.PreferenceDelegate

/**
 * Process-wide singleton obtained through getInstance. It holds only the application context, so
 * it never keeps an Activity alive.
 */
class MembershipCheckManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "MembershipCheckManager"

        @Volatile
        private var INSTANCE: MembershipCheckManager? = null

        /**
         * Double-checked locking on the volatile INSTANCE. Only the first caller's context is
         * used; later contexts are ignored.
         */
        fun getInstance(context: Context): MembershipCheckManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: MembershipCheckManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /** 最近一次成功检查的时间（毫秒），前台检查据此 12 小时节流。 */
    var lastCheckTime by PreferenceDelegate(context, "membership_last_check_time", 0L)
    /** 连续联网检查失败次数，登录成功后归零。 */
    var consecutiveFailures by PreferenceDelegate(context, "membership_consecutive_failures", 0)

    // 结果数据类（本地阶段）
    private data class LocalCheckResult(
        val isExpired: Boolean, // 当前是否已过期
        val message: String // 初始检查提示信息
    )

    // 结果数据类（远程阶段）
    private data class RemoteCheckResult(
        val success: Boolean, // 是否成功获取并更新服务器状态
        val isVip: Boolean, // 服务器返回的VIP状态
        val vipExpireTime: Long, // 服务器返回的到期时间
        val subscriptionInfo: String?,
        val lastDeviceId: String?, // 最后登录设备ID
        val message: String, // 错误或提示信息
        val versionConfig: VersionConfig? = null  // 版本配置信息
    )

    /**
     * 检查并更新会员状态的完整流程
     * @param onResult 统一回调 (是否成功更新, 是否需要跳转登录, 消息)
     */
    suspend fun checkMembershipStatus(
        onVersionCheck: ((VersionConfig) -> Unit)? = null,
        onResult: (success: Boolean, needLogin: Boolean, message: String) -> Unit
    ) {
        // Any exception thrown by the steps below ends the check with onResult(false, false,
        // "检查异常: ...").
        try {
            // 0) 优先检测未完成的购买订单（在登录状态检查之前，支持未登录用户）

            val userManager = UserManager.getInstance(context)

            // A non-empty trade number marks a purchase whose payment was not yet confirmed. It is
            // cleared once the order is found paid, or after a successful logged-in status fetch.
            val pendingOrderTradeNo = AppPrefs.sharedInstance.userVipOutTradeNo
            if (pendingOrderTradeNo.isNotEmpty()) {
                Log.d("MembershipCheckManager", "发现未完成订单: $pendingOrderTradeNo，正在查询支付状态...")
                val deviceId = DeviceIdHelper.getDeviceId(context)
                // A logged-in user's order is queried by trade number alone; a guest order also
                // needs the device id.
                val orderResult = if (userManager.isLoggedIn()) {
                    ApiService.queryOrderPaymentStatus(pendingOrderTradeNo)
                } else {
                    ApiService.queryGuestOrderStatus(pendingOrderTradeNo, deviceId)
                }

                if (orderResult.isSuccess) {
                    val paymentStatus = orderResult.getOrThrow()
                    if (paymentStatus.isPaid) {
                        Log.d("MembershipCheckManager", "订单 $pendingOrderTradeNo 已支付成功！正在激活会员...")
                        var rewarded = false
                        if (userManager.isLoggedIn()) {
                            // If a paid order has subscriptionEndAt of 0 or less, rewarded stays
                            // false. The trade number is still cleared and the method returns, but
                            // onResult is never called.
                            if (paymentStatus.subscriptionEndAt > 0) {
                                rewarded = true
                                // 更新登录用户的VIP状态
                                userManager.updateVipStatus(paymentStatus.subscriptionEndAt, true)
                            }
                        } else {
                            // 游客：写入游客订单
                            val guestManager = GuestMembershipManager.getInstance(context)
                            if (paymentStatus.subscriptionEndAt > 0) {
                                rewarded = true
                                guestManager.recordGuestOrder(paymentStatus.subscriptionEndAt, pendingOrderTradeNo)
                            }
                        }
                        // Clearing the trade number and reporting success happen together on the
                        // main thread, so a paid order is acted on only once.
                        withContext(Dispatchers.Main) {
                            AppPrefs.sharedInstance.userVipOutTradeNo = ""
                            if (rewarded) {
                                ToastUtils.showColoredMessage("检测到已支付的订单，会员已激活")
                                onResult(true, false, "订单支付成功，会员已激活")
                            }
                        }
                        return // 订单状态确认后，直接返回，不再执行后续检查
                    } else {
                        Log.d("MembershipCheckManager", "订单 $pendingOrderTradeNo 未支付，状态: ${paymentStatus.tradeState}")
                    }
                } else {
                    // A failed order query falls through to the normal status check, and the trade
                    // number is kept for the next run.
                    Log.w("MembershipCheckManager", "查询订单状态失败: ${orderResult.exceptionOrNull()?.message}")
                }
            }

            if (userManager.isLoggedIn()) {
                // 已登录用户：走登录用户链路
                val user = userManager.currentUser()

                // 如果已经是永久会员 (接近 Long.MAX_VALUE)，跳过检查
                if (user.vipExpireTime >= Long.MAX_VALUE / 10) {
                    // No request is made here, so lastCheckTime and consecutiveFailures keep their
                    // earlier values.
                    withContext(Dispatchers.Main) { onResult(true, false, "会员状态已更新") }
                    return
                }

                // fetchRemoteStatus is a blocking call and runs on whatever dispatcher the caller
                // used.
                val remoteResult = fetchRemoteStatus(user.bearerToken)
                // 远程检查失败 -> 交给统一的失败处理
                if (!remoteResult.success) {
                    // Counts the failure and either forces logout or falls back to the local
                    // status, depending on the running failure count.
                    handleNetworkCheckFailure(remoteResult.message, userManager, onResult)
                    return
                }

                // 清除未完成订单号
                AppPrefs.sharedInstance.userVipOutTradeNo = ""
                
                // 无论版本是否更新，都通知UI刷新版本信息
                remoteResult.versionConfig?.let { versionConfig ->
                    withContext(Dispatchers.Main) {
                        // Version info is delivered before the device check, so it still reaches
                        // the UI when the session is then cleared.
                        onVersionCheck?.invoke(versionConfig)
                    }
                }

                // 登录设备ID冲突检查
                var deviceId = "unknown"
                // This id is ANDROID_ID, not the DeviceIdHelper id used for guests. If the lookup
                // fails or returns null it stays "unknown", which then differs from any non-empty
                // server id.
                try {
                    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    if (androidId != null) deviceId = androidId
                } catch (e: Exception) {
                    // ignore
                }
                val lastDeviceId = remoteResult.lastDeviceId
                // A null or empty server id skips the check. Any other mismatch clears the session
                // and asks for login without resetting consecutiveFailures.
                if (lastDeviceId != null && lastDeviceId.isNotEmpty() && lastDeviceId != deviceId) {
                    Log.w("MembershipCheckManager", "设备ID不匹配: 当前=${deviceId}, 服务器=${lastDeviceId}")
                    withContext(Dispatchers.Main) {
                        ToastUtils.showColoredMessage("当前账号已在其他设备登录，请重新登录")
                    }
                    userManager.clearSession()
                    withContext(Dispatchers.Main) {
                        onResult(false, true, "当前账号已在其他设备登录，请重新登录")
                    }
                    return
                }

                // 正常更新
                consecutiveFailures = 0
                // The failure counter is reset only after the device check passes, so a device
                // conflict leaves it unchanged.
                userManager.updateVipStatus(remoteResult.vipExpireTime, remoteResult.isVip)
                if (remoteResult.isVip) {
                    // lastCheckTime is stamped on every successful fetch, whether or not the user
                    // is VIP.
                    lastCheckTime = System.currentTimeMillis()
                    checkAndNotifyExpiry(remoteResult.vipExpireTime)
                } else {
                    // 服务器返回非 VIP：设置检查时间，若本地此前是会员则提示并重置本地 VIP 状态
                    lastCheckTime = System.currentTimeMillis()
                    // user was read before updateVipStatus, so user.isVip is the previous local
                    // state. This toast is shown on the caller's dispatcher.
                    if (user.isVip) {
                        ToastUtils.showColoredMessage("您的会员已过期")
                        resetVipState()
                    }
                }
                withContext(Dispatchers.Main) {
                    onResult(true, false, "会员状态已更新")
                }
                return
            } else {
                // 游客：走游客会员链路
                val guestManager = GuestMembershipManager.getInstance(context)

                // The guest path never changes consecutiveFailures, so network failures here can
                // never force a logout.
                val deviceId = DeviceIdHelper.getDeviceId(context)
                val result = ApiService.getGuestMembership(deviceId)
                // On failure, success is still reported as true; only the message says whether a
                // cached guest VIP is in use.
                if (result.isFailure) {
                    // 检查失败且已有 guest vip -> 使用本地 guest vip
                    if (guestManager.isVip()) {
                        withContext(Dispatchers.Main) { onResult(true, false, "使用本地游客会员状态 (联网检查失败)") }
                    } else {
                        withContext(Dispatchers.Main) { onResult(true, false, "游客非会员") }
                    }
                    return
                }

                val mem = result.getOrThrow()
                // Snapshot taken before updateFromServerResponse, so a VIP-to-non-VIP change can
                // be detected after the update.
                val wasVip3 = guestManager.isVip()
                guestManager.updateFromServerResponse(mem.expireTime, mem.isVip)
                
                // 无论游客会员是否过期，都通知UI刷新版本信息
                mem.versionConfig?.let { versionConfig ->
                    withContext(Dispatchers.Main) {
                        onVersionCheck?.invoke(versionConfig)
                    }
                }
                
                // For a non-VIP guest, lastCheckTime is not updated and no expiry toast is shown.
                if (!mem.isVip) {
                    if (wasVip3) {
                        resetVipState()
                    }
                    withContext(Dispatchers.Main) { onResult(true, false, "游客非会员") }
                    return
                }

                lastCheckTime = System.currentTimeMillis()
                checkAndNotifyExpiry(mem.expireTime)
                withContext(Dispatchers.Main) { onResult(true, false, "游客会员状态已更新") }
                return
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                onResult(false, false, "检查异常: ${e.message}")
            }
        }
    }

    /** 请求服务端会员状态，失败时返回 success 为 false 的结果。 */
    private fun fetchRemoteStatus(token: String): RemoteCheckResult {
        // Any exception, including a parse error, becomes success = false carrying the exception
        // message.
        return try {
            val json: JSONObject = ApiService.sendRequest(
                "${ApiService.BASE_URL}/billing/member/status",
                "GET",
                null,
                token
            )
            // Missing fields default to non-VIP with expiry 0, which checkAndNotifyExpiry later
            // treats as expired.
            val isVip = json.optBoolean("is_vip", false)
            val vipExpireTime = json.optLong("vip_expire_time", 0L)
            val subscription = json.optJSONObject("subscription")
            val lastDeviceId: String? = json.optString("last_device_id", null)
            val versionJson = json.optJSONObject("version_config")
            // Missing version codes default to 1 and the download URL defaults to empty.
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
            Log.e(TAG, "联网检查会员状态失败", e)
            RemoteCheckResult(false, false, 0L, null, null, e.message ?: "网络请求失败", null)
        }
    }

    /** 根据到期时间在主线程提示会员即将到期或已过期。 */
    private suspend fun checkAndNotifyExpiry(expireTime: Long) {
        // The expiry test reads the clock a second time, so currentTime and the isExpired check
        // may differ by a few milliseconds.
        val currentTime = System.currentTimeMillis()
        val isExpired = expireTime <= System.currentTimeMillis()

        // An expireTime of 0 is not positive and is also ≤ now, so it takes the expired branch and
        // shows notifyExpired.
        if (expireTime > 0 && !isExpired) {
            val remainingMs = expireTime - currentTime
            // Integer division floors the result: 47 hours remaining gives 1 day, and 23 hours
            // gives 0.
            val remainingDays = (remainingMs / (1000 * 60 * 60 * 24)).toInt()

            when {
                // With under 24 hours left, the day-of-month decides the wording. For example,
                // from 22:00 on the 5th, an expiry at 03:00 on the 6th has a different "dd" value,
                // so it shows as tomorrow.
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

                    if (expireDay == today) {
                        withContext(Dispatchers.Main) {
                            Log.i(TAG, "会员将于今天 $expireTimeStr 到期")
                            notifyExpiringToday(expireTimeStr)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            Log.i(TAG, "会员将于明天 $expireTimeStr 到期")
                            notifyExpiringTomorrow(expireTimeStr)
                        }
                    }
                }

                // With 4 or more days left, no toast is shown.
                remainingDays in 1..3 -> {
                    withContext(Dispatchers.Main) {
                        Log.i(TAG, "会员将于 $remainingDays 天后到期")
                        notifyExpiringInDays(remainingDays)
                    }
                }
            }
        } else if (isExpired) {
            withContext(Dispatchers.Main) {
                Log.i(TAG, "会员已过期")
                notifyExpired()
            }
        }
    }

    /**
     * 联网检查失败：失败次数持久累计，连续 5 次强制退出登录，否则沿用本地会员状态。
     */
    private suspend fun handleNetworkCheckFailure(
        message: String,
        userManager: UserManager,
        onResult: (Boolean, Boolean, String) -> Unit
    ) {
        // The count persists across app restarts. The fifth consecutive failure (4 → 5) forces the
        // logout below.
        consecutiveFailures++
        Log.w(TAG, "联网会员检查失败 ($consecutiveFailures/5): $message")
        // After logout the counter is not reset here; it returns to 0 only after a later
        // successful fetch passes the device check.
        if (consecutiveFailures >= 5) {
            Log.e(TAG, "连续5次检查失败，强制退出登录")
            userManager.clearSession()
            withContext(Dispatchers.Main) { notifyLoginExpired(onResult) }
        } else {
            withContext(Dispatchers.Main) { notifyLocalStatusFallback(onResult) }
        }
    }

    /** 会员失效后将会员专属设置（地图样式、运行模式）恢复为默认值。 */
    private fun resetVipState() {
        // Brings the map display type and running mode back to 0, and keeps MapDisplayTypeState in
        // step with the stored preference.
        AppPrefs.sharedInstance.mapDisplayType = 0
        AppPrefs.sharedInstance.runningModel = 0
        // A failure here is ignored, as in notifyLoginExpired.
        try {
            MapDisplayTypeState.setDisplayType(0)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * 通知会员今日到期
     */
    private fun notifyExpiringToday(expireDayHour: String) {
        // Used when expiry falls on the current calendar day; expireDayHour is formatted as HH:mm.
        ToastUtils.showColoredMessage("您的会员将在今日$expireDayHour" + "过期")
    }

    /**
     * 通知会员明日到期
     */
    private fun notifyExpiringTomorrow(expireDayHour: String) {
        // Used when under 24 hours remain but expiry falls on the next calendar day.
        ToastUtils.showColoredMessage("您的会员将在明日$expireDayHour" + "过期")
    }

    private fun notifyExpiringInDays(daysUntilExpiry: Int) {
        // Receives only values from 1 to 3.
        ToastUtils.showColoredMessage("您的会员将在${daysUntilExpiry}天后过期")
    }

    private fun notifyExpired() {
        // Also shown for an expiry time of 0 or less.
        ToastUtils.showColoredMessage("您的会员已过期")
    }

    /**
     * 通知用户信息不存在
     */
    private fun notifyUserMissing(onResult: (Boolean, Boolean, String) -> Unit) {
        onResult(true, false, "用户信息不存在")
    }

    /**
     * 通知登录过期
     */
    private fun notifyLoginExpired(onResult: (Boolean, Boolean, String) -> Unit) {
        // Runs on the main thread after clearSession. It applies the same settings reset as
        // resetVipState and then asks for login.
        ToastUtils.showColoredMessage("登录信息已过期，请重新登录")
        AppPrefs.sharedInstance.mapDisplayType = 0
        AppPrefs.sharedInstance.runningModel = 0
        try {
            MapDisplayTypeState.setDisplayType(0)
        } catch (e: Exception) {
            // ignore
        }
        onResult(false, true, "登录信息已过期，请重新登录")
    }

    /**
     * 使用本地会员状态并通知连续失败次数
     */
    private fun notifyLocalStatusFallback(onResult: (Boolean, Boolean, String) -> Unit) {
        // Reads the counter after it has been incremented, so the second failure shows "2/5".
        onResult(true, false, "使用本地会员状态 (网络检查失败 ${consecutiveFailures}/5)")
    }
}
