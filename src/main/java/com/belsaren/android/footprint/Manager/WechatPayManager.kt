package com.belsaren.android.footprint.Manager

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 微信支付管理器
 * 
 * 接收后端传来的支付参数，调用微信 SDK 拉起支付
 */
class WechatPayManager private constructor(context: Context) {

    private val appId = FootprintConfig.WECHAT_APP_ID

    // 支付结果回调
    @Volatile var resultCallback: ((Result<Any?>) -> Unit)? = null

    // 是否正在支付中（防重复点击）
    @Volatile var paying: Boolean = false
        /**
         * Only payWithWechat changes this flag, and every way out of a payment resets it.
         */
        private set

    companion object {
        @Volatile
        private var instance: WechatPayManager? = null

        fun getInstance(context: Context): WechatPayManager {
            return instance ?: synchronized(this) {
                instance ?: WechatPayManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * 启动微信支付
     *
     * @param context 用于创建微信 API 的上下文
     * @param prepayResult 后端返回的支付参数
     * @return 支付结果
     */
    suspend fun payWithWechat(context: Context, prepayResult: StartPaymentResponse): Result<Any?> = runCatching {
        suspendCancellableCoroutine<Any?> { continuation ->
            if (paying) {
                continuation.resumeWithException(Exception("正在支付中，请稍后"))
                return@suspendCancellableCoroutine
            }
            paying = true

            // Clears the flag before resuming, so a new payment can start from the result handler
            // onward.
            val resultHandler: (Result<Any?>) -> Unit = { result ->
                paying = false
                if (result.isSuccess) {
                    continuation.resume(result.getOrThrow())
                } else {
                    continuation.resumeWithException(result.exceptionOrNull() ?: Exception("支付失败"))
                }
            }

            try {
                val wxApi = WXAPIFactory.createWXAPI(context, appId, true)
                
                if (!wxApi.isWXAppInstalled) {
                    paying = false
                    continuation.resumeWithException(Exception("请先安装微信客户端"))
                    return@suspendCancellableCoroutine
                }
                
                wxApi.registerApp(appId)
                // After a successful send, the coroutine resumes only when resultCallback is
                // invoked or the caller is cancelled.
                resultCallback = resultHandler

                val request = PayReq().apply {
                    appId = prepayResult.appId
                    partnerId = prepayResult.partnerId
                    prepayId = prepayResult.prepayId
                    // The field is named with the Kotlin keyword, so it needs backticks.
                    packageValue = prepayResult.`package`
                    nonceStr = prepayResult.nonceStr
                    timeStamp = prepayResult.timestamp
                    sign = prepayResult.sign
                }

                val sent = wxApi.sendReq(request)
                if (!sent) {
                    resultHandler(Result.failure(Exception("调起微信支付失败")))
                }

                // Clears the flag and callback on cancellation so a later payment is not blocked.
                continuation.invokeOnCancellation {
                    paying = false
                    resultCallback = null
                }
            } catch (e: Exception) {
                // SDK or request errors fail the call through the same handler, which also resets
                // the flag.
                resultHandler(Result.failure(e))
            }
        }
    }
}
