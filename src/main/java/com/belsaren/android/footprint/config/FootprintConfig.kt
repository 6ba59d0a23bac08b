package com.belsaren.android.footprint.config

/**
 * 应用级常量。微信开放平台的 AppID 只在这里定义，登录、支付、分享与 wxapi 回调都读它；
 * 发布时在此填入真实值。
 */
object FootprintConfig {
    const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
}
