package com.belsaren.android.footprint.Manager

import android.content.Context

class WechatLoginManager private constructor(context: Context) {

    private val appId = FootprintConfig.WECHAT_APP_ID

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
}
