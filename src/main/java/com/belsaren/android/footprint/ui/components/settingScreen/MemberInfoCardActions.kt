/*
 * Starts the login and subscription screens with explicit intents from the given context, and
 * holds the integer codes for the settings entries.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import android.content.Context
import android.content.Intent
import com.belsaren.android.footprint.ui.components.LoginActivity
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity

/**
 * 会员卡片与设置项的跳转：登录、重新绑定（登录出错后）、会员订阅。
 */
object MemberInfoCardActions {
    /**
     * No new-task flag is added, so the context is expected to be an Activity.
     */
    fun openLoginActivity(context: Context) {
        context.startActivity(Intent(context, LoginActivity::class.java))
    }

    /** 登录状态异常时以重新绑定模式打开登录页 */
    fun openLoginActivityFromError(context: Context) {
        // The "is_rebind" extra set to true is the only thing that sets this apart from
        // openLoginActivity.
        context.startActivity(Intent(context, LoginActivity::class.java).putExtra("is_rebind", true))
    }

    fun openVipSubscription(context: Context) {
        context.startActivity(Intent(context, VipSubscriptionActivity::class.java))
    }
}

/** 设置页各入口在 NavigationAction 中的编号 */
object ScreenConfig {
    const val FavoritePlacesManagement = 5
    const val PermissionCheck = 6
    const val BindWechat = 7
    const val LanguageSettings = 8
    const val APP_ABOUT = 9
    /** 其余编号都打开通知设置 */
    const val UNNOTIFICATION = 10
}
