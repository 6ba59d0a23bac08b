/*
 * Shows the backup menu with the theme chosen from the map style. Each option opens the activity
 * for that backup method.
 */
package com.belsaren.android.footprint

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import app.prefs.PrefsStore
import com.belsaren.android.footprint.ui.components.dataBackup.DataBackupScreen

/**
 * 数据备份菜单：百度网盘、WebDAV（坚果云）、自定义 WebDAV、本地文件夹四种备份方式的入口。
 */
class DataBackupActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // 地图样式 0、5、7 使用深色主题，其余使用浅色主题；读取失败时用深色
        val themeResId = try {
            when (PrefsStore.getSharedInstance().mapDisplayType) {
                0, 5, 7 -> R.style.Theme_FootPrint
                else -> R.style.Theme_FootPrint_Light
            }
        } catch (e: Exception) {
            R.style.Theme_FootPrint
        }
        // setTheme runs before super.onCreate so the window uses the chosen theme; styles 0, 5 and
        // 7 map to the dark theme.
        setTheme(themeResId)
        super.onCreate(savedInstanceState)

        setContent {
            // This screen holds no state; each callback only starts another activity or finishes.
            DataBackupScreen(
                onBackClick = { finish() },
                onBaiduBackupClick = { startActivity(Intent(this, BaiduBackupActivity::class.java)) },
                onWebDavBackupClick = { startActivity(Intent(this, WebDavBackupActivity::class.java)) },
                onCustomWebDavBackupClick = { startActivity(Intent(this, CustomWebDavBackupActivity::class.java)) },
                onLocalBackupClick = { startActivity(Intent(this, LocalBackupActivity::class.java)) }
            )
        }
    }
}
