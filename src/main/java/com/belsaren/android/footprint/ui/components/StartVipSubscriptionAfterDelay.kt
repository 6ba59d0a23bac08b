package com.belsaren.android.footprint.ui.components

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.delay

/**
 * Suspends for 2000 ms and then starts VipSubscriptionActivity; if the coroutine is cancelled
 * during the wait, nothing opens.
 */
internal suspend  fun startVipSubscriptionAfterDelay(context : Context) {
    // 2秒后自动跳转到VIP订阅页面
    delay(2000)
    val intent = Intent(context, VipSubscriptionActivity::class.java)
    context.startActivity(intent)
}
