package com.belsaren.android.footprint.Manager

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.config.FootprintConfig
import com.belsaren.android.footprint.model.UserModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

//声明单例
class WechatLoginManager private constructor(val context: Context) {

    private val appId = FootprintConfig.WECHAT_APP_ID

    /**
     * Registered once when the singleton is built, before any login sends a request.
     */
    val api: IWXAPI = WXAPIFactory.createWXAPI(context, appId, true).apply {
        registerApp(appId)
    }

    /**
     * The login waiting for WeChat's reply; its continuation resumes with the signed-in user.
     */
    class PendingLogin(val continuation: CancellableContinuation<UserModel>)

    /**
     * Resumes the waiting login; cleared when sending fails, the caller cancels or the reply is
     * handled.
     */
    var pendingCallback: PendingLogin? = null

    /** 为 true 时授权码用于换绑微信，否则用于登录。 */
    @Volatile
    var isRebindMode = false

    private var loginInProgress = false

    companion object {
        @Volatile
        private var instance: WechatLoginManager? = null

        fun getInstance(context: Context): WechatLoginManager {
            return instance ?: synchronized(this) {
                // The instance keeps no reference to the caller's context, so an Activity passed
                // here is never retained.
                instance ?: WechatLoginManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * Sends the WeChat auth request; the continuation resumes once WXEntryActivity hands the auth
     * code to [handleAuthCode], and fails at once if WeChat is absent.
     */
    fun login(continuation: CancellableContinuation<UserModel>) {
        if (!api.isWXAppInstalled) {
            continuation.resumeWithException(Exception("未安装微信"))
            // Returns so no request is sent after the continuation has resumed.
            return
        }

        if (api.wxAppSupportAPI  >= 0x00) {
            // A login still waiting for WeChat's reply is failed so its coroutine does not hang.
            pendingCallback?.continuation?.resumeWithException(Exception("微信登录已重新发起"))
            // Stored before sending, so it is already in place when the response arrives.
            pendingCallback = PendingLogin(continuation)

            val req = SendAuth.Req().apply {
                scope = "snsapi_userinfo"
            }

            if (!api.sendReq(req)) {
                pendingCallback = null
                continuation.resumeWithException(Exception("发起微信授权失败"))
                return
            }

            // Dropping the callback keeps a late reply from resuming a cancelled coroutine.
            continuation.invokeOnCancellation {
                pendingCallback = null
            }
        } else {
            continuation.resumeWithException(Exception("微信版本过低，不支持登录功能"))
        }
    }

    /**
     * Exchanges the WeChat auth code with the backend (rebind or login) and resumes the waiting
     * login with the user. Runs the server call synchronously, so it must not run on the main
     * thread.
     */
    fun handleAuthCode(code: String) {
        try {
            // isRebindMode decides which endpoint is called. Only the login endpoint sends an app
            // version.
            val response = if (isRebindMode) {
                // 调用重新绑定API
                Log.d("WechatLoginManager", "Calling ApiService.rebindWechat")
                ApiService.rebindWechat(
                    code = code,
                    deviceId = try {
                        // A null or unreadable ANDROID_ID is sent as "unknown" rather than failing
                        // the request.
                        Settings.Secure.getString(
                            context.contentResolver,
                            Settings.Secure.ANDROID_ID
                        ) ?: "unknown"
                    } catch (e: Exception) {
                        "unknown"
                    },
                    deviceModel = Build.BRAND
                )
            } else {
                // 调用微信登录API
                Log.d("WechatLoginManager", "Calling ApiService.wechatLogin")
                ApiService.loginWithWechat(
                    code = code,
                    deviceId = try {
                        Settings.Secure.getString(
                            context.contentResolver,
                            Settings.Secure.ANDROID_ID
                        ) ?: "unknown"
                    } catch (e: Exception) {
                        "unknown"
                    },
                    appVersion = try {
                        // If the package lookup fails or versionName is null, "1.0" is reported
                        // instead.
                        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                        packageInfo.versionName ?: "1.0"
                    } catch (e: Exception) {
                        Log.e("VersionManager", "获取版本名称失败", e)
                        "1.0"
                    },
                    deviceModel = Build.BRAND
                )
            }

            // A null response is not treated as an error. The caller is resumed with whatever
            // user is already stored.
            if (response != null) {
                // 登录/重新绑定成功
                val userModel = UserModel(
                    id = response.user.id,
                    openid = response.user.openid,
                    nickname = response.user.nickname ?: "",
                    avatar = response.user.avatarUrl ?: "",
                    isVip = response.user.isVip,
                    vipExpireTime = response.user.vipExpireTime,
                    loginTime = System.currentTimeMillis(),
                    bearerToken = response.bearerToken,
                    refreshToken = response.refreshToken,
                    tokenType = response.tokenType,
                    expiresIn = response.expiresIn,
                    refreshExpiresIn = response.refreshExpiresIn
                )

                // If no callback is pending, the result is dropped, and nothing else here reports
                // it.
                pendingCallback?.continuation?.resume(userModel)
            } else {
                // 后备机制：返回当前用户
                val currentUser = UserManager.getInstance(context).currentUser()
                pendingCallback?.continuation?.resume(currentUser)
            }
        } catch (e: Exception) {
            Log.e("WechatLoginManager", "服务端请求失败", e)
            pendingCallback?.continuation?.resumeWithException(e)
        } finally {
            // Clearing the callback in every path means each pending continuation is resumed at
            // most once.
            pendingCallback = null
        }
    }

}
