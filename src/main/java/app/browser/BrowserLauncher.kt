/*
 * Opens a URL in the in-app WebActivity, passing the URL and optional title as intent extras. It
 * adds a new-task flag when the caller is not an Activity.
 */
package app.browser

import android.content.Context
import android.content.Intent
import com.belsaren.android.footprint.WebActivity

/**
 * 在应用内网页（WebActivity）打开链接，title 为标题栏文字，null 时显示网址。
 */
object BrowserLauncher {

    fun open(context: Context, url: String, title: String?) {
        val intent = Intent(context, WebActivity::class.java).apply {
            putExtra(WebActivity.EXTRA_URL, url)
            putExtra(WebActivity.EXTRA_TITLE, title)
            // 从非 Activity 的 Context（如 Application）启动时需要新任务
            if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
