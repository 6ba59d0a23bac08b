/*
 * Receives WeChat payment results and reports them to the pay manager as SUCCESS, CANCEL or ERROR.
 * The intent from onCreate or onNewIntent goes through the IWXAPI, which calls onResp. onResp
 * ignores anything that is not a pay response and then finishes the activity. onCreate also
 * finishes it if handling the intent throws.
 */
package com.belsaren.android.footprint.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.belsaren.android.footprint.config.FootprintConfig

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付回调Activity
 * 用于接收微信支付的结果回调
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    lateinit var api: IWXAPI

    companion object {
        private const val WECHAT_APP_ID = FootprintConfig.WECHAT_APP_ID
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化微信API
        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID)

        // 处理支付结果
        try {
            val intent = getIntent()
            api.handleIntent(intent, this)
        } catch (e: Exception) {
            Log.e("WXPayEntryActivity", "处理微信回调异常", e)
            // Finishing here closes the activity when the callback could not be handled, because
            // onResp may never have run to do it.
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent keeps getIntent pointing at the latest callback rather than the
        // launch intent.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: com.tencent.mm.opensdk.modelbase.BaseReq?) {
        // 微信请求消息处理
    }

    override fun onResp(resp: com.tencent.mm.opensdk.modelbase.BaseResp?) {
        // 处理支付结果
        if (resp != null && resp.type == com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 微信支付回调

            // 获取WechatPayManager实例并传递结果
            val payManager = com.belsaren.android.footprint.Manager.WechatPayManager.getInstance(this)

            // Only ERR_OK and user cancel get their own status. A communication error and every
            // other code, such as an auth denial, collapse into ERROR.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // 支付成功
                    payManager.onPayResult("SUCCESS")
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    // 用户取消
                    payManager.onPayResult("CANCEL")
                }
                BaseResp.ErrCode.ERR_COMM -> {
                    // 通信错误
                    payManager.onPayResult("ERROR")
                }
                else -> {
                    // 其他错误
                    payManager.onPayResult("ERROR")
                }
            }
        }

        // 关闭当前Activity
        finish()
    }
}
