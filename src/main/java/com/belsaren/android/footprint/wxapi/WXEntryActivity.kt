/*
 * Receives the results WeChat sends back to the app after login authorization or payment, and
 * passes them to the login and pay managers. Each incoming intent, whether from onCreate or
 * onNewIntent, goes to the IWXAPI, which calls onResp. onResp routes by response type and error
 * code, then finishes the activity, so one activity instance handles one callback.
 */
package com.belsaren.android.footprint.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.belsaren.android.footprint.config.FootprintConfig
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlin.coroutines.resumeWithException

/**
 * 微信回调入口 Activity，处理微信授权与支付的结果。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Set in onCreate; onNewIntent relies on it already being initialized, which the activity
     * lifecycle ensures because onCreate always runs first.
     */
    lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // In the WeChat SDK factory, the last argument turns off signature checking.
        api = WXAPIFactory.createWXAPI(this, FootprintConfig.WECHAT_APP_ID, false)

        // 处理从微信返回的结果
        try {
            val intent = getIntent()
            // handleIntent reads the extras WeChat put in the intent and calls back onReq or
            // onResp on this handler.
            api.handleIntent(intent, this)
        } catch (e: Exception) {
            Log.e("WXEntryActivity", "处理微信回调异常", e)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the newest callback; without
        // it, getIntent would still return the launch intent.
        setIntent(intent)
        api.handleIntent(intent, this)
        // 注意：这里先不关闭，等回调处理完成后再关闭
    }

    override fun onReq(req: BaseReq?) {
        // 微信请求消息处理
    }

    override fun onResp(resp: BaseResp?) {
        // 处理微信回调结果
        when (resp?.type) {
            // Pay results map onto the three status strings the pay manager accepts. ERR_OK
            // becomes SUCCESS and user cancel becomes CANCEL. Denial or any other code, for
            // example a communication error, becomes ERROR.
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                // 微信支付回调
                val payResp = resp as PayResp

                // 获取WechatPayManager实例并传递结果
                val payManager = com.belsaren.android.footprint.Manager.WechatPayManager.getInstance(this)

                // 检查支付类型
                val isSubscription = payResp.extData?.contains("sign_type") == true &&
                                   payResp.extData?.contains("subscription") == true

                when (payResp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        // 支付成功
                        payManager.onPayResult("SUCCESS")
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        // 用户取消
                        payManager.onPayResult("CANCEL")
                    }
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        // 支付拒绝
                        payManager.onPayResult("ERROR")
                    }
                    else -> {
                        // 其他错误
                        val errorMsg = "支付失败，错误码: ${payResp.errCode}"
                        payManager.onPayResult("ERROR")
                    }
                }
            }
            // On success, a login result passes the code to the login manager. On cancel, denial
            // or any other error, it ends the pending suspended login call with an exception.
            ConstantsAPI.COMMAND_SENDAUTH -> {
                // 微信授权回调
                val authResp = resp as com.tencent.mm.opensdk.modelmsg.SendAuth.Resp
                val loginManager = com.belsaren.android.footprint.Manager.WechatLoginManager.getInstance(this)

                when (authResp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        // 授权成功
                        val code = authResp.code
                        Log.d("WXEntryActivity", "微信授权成功，code: $code")

                        // handleAuthCode then runs on a new thread, so the main thread running
                        // onResp is not held up and finish() follows at once.
                        Log.d("WechatLoginManager", "微信授权成功, code: ${code!!}, isRebindMode: ${loginManager.isRebindMode}")

                        // 在后台线程处理，非阻塞方式
                        Thread { loginManager.handleAuthCode(code) }.start()
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        // 用户取消授权
                        val callback = loginManager.pendingCallback
                        callback?.let {
                            // Resuming the continuation with an exception makes the suspended
                            // login call throw this message to its caller.
                            it.continuation.resumeWithException(Exception("用户取消授权"))
                        }
                        // Clearing the callback after resuming stops a later response from
                        // resuming the same continuation a second time, which would throw.
                        loginManager.pendingCallback = null
                    }
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        // 用户拒绝授权
                        val callback = loginManager.pendingCallback
                        callback?.let {
                            it.continuation.resumeWithException(Exception("用户拒绝授权"))
                        }
                        loginManager.pendingCallback = null
                    }
                    else -> {
                        // 其他错误
                        val errorMsg = "授权失败，错误码: ${authResp.errCode}"
                        // Unlike the cancel and deny branches, this branch logs the unexpected
                        // error code and puts it in the exception's message.
                        Log.e("WechatLoginManager", "微信授权错误: $errorMsg")

                        val callback = loginManager.pendingCallback
                        callback?.let {
                            it.continuation.resumeWithException(Exception(errorMsg))
                        }
                        loginManager.pendingCallback = null
                    }
                }
            }
        }

        // 所有微信回调处理完成后，最后关闭Activity
        finish()
    }
}
