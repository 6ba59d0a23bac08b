/*
 * Launches WeChat payment from backend-supplied parameters and turns the SDK's asynchronous reply
 * into a suspend call. payWithWechat suspends, parks a resume handler in resultCallback and sends
 * a PayReq. The WeChat entry activity later calls onPayResult, which passes the status to that
 * handler. The paying flag rejects a second payment while one is waiting, and it is cleared on
 * reply, send failure, missing client or cancellation. The singleton keeps only the application
 * context.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import com.belsaren.android.footprint.config.FootprintConfig
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 微信支付管理器
 * 
 * 接收后端传来的支付参数，调用微信 SDK 拉起支付
 */
class WechatPayManager private constructor(private val appContext: Context) {

    private val appId = FootprintConfig.WECHAT_APP_ID

    /** 微信 API（注册后用于判断微信是否安装） */
    val api: IWXAPI = WXAPIFactory.createWXAPI(appContext, appId, true).apply {
        registerApp(appId)
    }

    // 支付结果回调
    @Volatile var resultCallback: ((Result<Any?>) -> Unit)? = null

    // 是否正在支付中（防重复点击）
    @Volatile var paying: Boolean = false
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
     * 以下单返回的 prepayId 拉起支付
     *
     * @return 微信回调的支付状态："SUCCESS"、"CANCEL" 或 "ERROR"
     */
    suspend fun payWithWechat(prepayId: String, outTradeNo: String): String {
        // Builds the request from the prepay id alone: outTradeNo is used as nonceStr, and the
        // timestamp is in Unix seconds.
        val prepayResult = StartPaymentResponse(
            appId = appId,
            partnerId = "",
            prepayId = prepayId,
            `package` = "Sign=WXPay",
            nonceStr = outTradeNo,
            timestamp = (System.currentTimeMillis() / 1000).toString(),
            sign = ""
        )
        // A failed Result is rethrown here, and a success carries the status string given to
        // onPayResult.
        return payWithWechat(appContext, prepayResult).getOrThrow() as String
    }

    /**
     * 微信支付结果（WXEntryActivity / WXPayEntryActivity 收到回调后调用）
     *
     * @param status "SUCCESS"、"CANCEL" 或 "ERROR"
     */
    fun onPayResult(status: String) {
        val callback = resultCallback
        // The callback is dropped first, so a repeated reply cannot resume the payment twice.
        resultCallback = null
        callback?.invoke(Result.success(status))
    }

    /**
     * 启动微信支付
     *
     * @param context 用于创建微信 API 的上下文
     * @param prepayResult 后端返回的支付参数
     * @return 支付结果
     */
    suspend fun payWithWechat(context: Context, prepayResult: StartPaymentResponse): Result<Any?> = runCatching {
        // runCatching wraps the suspension, so the busy, not-installed and send-failure exceptions
        // come back as a failed Result.
        suspendCancellableCoroutine<Any?> { continuation ->
            if (paying) {
                continuation.resumeWithException(Exception("正在支付中，请稍后"))
                return@suspendCancellableCoroutine
            }
            paying = true

            // Resets paying before resuming, so the next payment can start once this one ends.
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
                // Stored before sendReq, so a reply that arrives right after sending still finds
                // the handler.
                resultCallback = resultHandler

                val request = PayReq().apply {
                    appId = prepayResult.appId
                    partnerId = prepayResult.partnerId
                    prepayId = prepayResult.prepayId
                    packageValue = prepayResult.`package`
                    nonceStr = prepayResult.nonceStr
                    timeStamp = prepayResult.timestamp
                    sign = prepayResult.sign
                }

                val sent = wxApi.sendReq(request)
                // A false return means WeChat was not opened, so the coroutine fails at once
                // instead of waiting for onPayResult.
                if (!sent) {
                    resultHandler(Result.failure(Exception("调起微信支付失败")))
                }

                // On cancellation the parked handler is dropped, so a late reply reaches no
                // continuation in onPayResult.
                continuation.invokeOnCancellation {
                    paying = false
                    resultCallback = null
                }
            } catch (e: Exception) {
                // Any exception thrown while building or sending the request goes through the
                // handler, which also clears paying.
                resultHandler(Result.failure(e))
            }
        }
    }
}

/**
 * 后端返回的微信支付参数（对应 PayReq 的各字段）
 */
data class StartPaymentResponse(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val `package`: String,
    val nonceStr: String,
    val timestamp: String,
    val sign: String
)
