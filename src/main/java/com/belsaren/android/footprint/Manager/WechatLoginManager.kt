package com.belsaren.android.footprint.Manager

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

//声明单例
class WechatLoginManager(private val context: Context) {

    /**
     * Registered once when the singleton is built, before any login sends a request.
     */
    private val api: IWXAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true).apply {
        registerApp("YOUR_WECHAT_APP_ID")
    }

    /**
     * Resumes the waiting login; cleared when sending fails or the caller cancels.
     */
    private var pendingCallback: ((Result<String>) -> Unit)? = null

    private var loginInProgress = false

    companion object {
        @Volatile
        private var instance: WechatLoginManager? = null

        fun getInstance(context: Context): WechatLoginManager {
            return instance ?: synchronized(this) {
                instance ?: WechatLoginManager(context).also { instance = it }
            }
        }
    }

    /**
     * Suspends until pendingCallback receives the auth result, and fails at once if WeChat is
     * absent.
     */
    suspend fun login() = suspendCancellableCoroutine<String> { continuation ->
        if (!api.isWXAppInstalled) {
            continuation.resumeWithException(Exception("未安装微信"))
            // Returns so no request is sent after the continuation has resumed.
            return@suspendCancellableCoroutine
        }

        if (api.wxAppSupportAPI  >= 0x00) {
            // Stored before sending, so it is already in place when the response arrives.
            pendingCallback = { result -> continuation.resumeWith(result) }

            val req = SendAuth.Req().apply {
                scope = "snsapi_userinfo"
            }

            if (!api.sendReq(req)) {
                pendingCallback = null
                continuation.resumeWithException(Exception("发起微信授权失败"))
            }

            // Dropping the callback keeps a late reply from resuming a cancelled coroutine.
            continuation.invokeOnCancellation {
                pendingCallback = null
            }
        } else {
            continuation.resumeWithException(Exception("微信版本过低，不支持登录功能"))
        }
    }

}
