package com.belsaren.android.footprint.Manager

import android.content.Context

/**
 * 微信分享管理器
 */
class WechatShareManager private constructor(context: Context) {

    private val appId = FootprintConfig.WECHAT_APP_ID

    companion object {
        @Volatile
        private var instance: WechatShareManager? = null

        fun getInstance(context: Context): WechatShareManager {
            return instance ?: synchronized(this) {
                // The instance keeps no reference to the caller's context, so an Activity passed
                // here is never retained.
                instance ?: WechatShareManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
