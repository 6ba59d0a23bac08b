/*
 * Serves as the entry gate: it chooses a theme, sends users who have not accepted the privacy
 * policy to that page, and skips straight to the main map once the guide has been shown. Otherwise
 * it shows the Compose guide screen with a PermissionManager. The "force_show_guide" extra
 * bypasses both redirects, and it also stops the guide-shown flag from being written when the
 * screen closes. Permission results are handled here, keyed by request code: 1001 for foreground
 * location and 1002 for background location.
 */
package com.belsaren.android.footprint

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.compose.setContent
import com.belsaren.android.footprint.ui.components.guideScreen.GuideScreen
import com.belsaren.android.footprint.utils.PermissionDialogClickListener
import com.belsaren.android.footprint.utils.PermissionManager
import app.prefs.PrefsStore

class GuideActivity : BaseActivity() {

    /**
     * This is set only after the privacy check passes. Both redirect paths finish the activity
     * before the guide can request permissions.
     */
    lateinit var permissionManager: PermissionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // 根据地图显示类型选择主题
        val themeResId = try {
            // For example, display type 5 selects the dark theme, type 3 selects the light theme,
            // and any read failure falls back to dark.
            val type = PrefsStore.getSharedInstance().getMapDisplayType2()
            when (type) {
                0, 5, 7 -> {
                    // 这些显示类型使用深色主题
                    R.style.Theme_FootPrint
                }
                else -> {
                    // 其他所有样式使用浅色主题
                    R.style.Theme_FootPrint_Light
                }
            }
        } catch (e: Exception) {
            // 异常时默认深色
            R.style.Theme_FootPrint
        }
        // The theme is applied before super.onCreate so that it is in place before content is
        // created.
        setTheme(themeResId)
        super.onCreate(savedInstanceState)

        // With this extra set to true, both redirect checks below are skipped.
        val forceShowGuide = intent.getBooleanExtra("force_show_guide", false)

        // 判断隐私协议是否已同意
        if (!forceShowGuide) {
            if (!PrefsStore.getSharedInstance().privacyPolicyAccepted) {
                // 没同意，跳隐私页
                startActivity(Intent(this, PrivacyPolicyActivity::class.java))
                finish()
                return
            }
        }

        // 初始化权限管理器
        permissionManager = PermissionManager(this)

        // 判断开屏页是否已展示
        if (!forceShowGuide) {
            // When the guide has already been shown, the user goes directly to MainMapActivity. No
            // Compose content is set on this path.
            if (PrefsStore.getSharedInstance().guidPageShown) {
                // 已展示，直接跳转主页
                startActivity(Intent(this, MainMapActivity::class.java))
                finish()
                return
            }
        }

        // 使用 Compose 设置内容
        setContent {
            GuideScreen(
                permissionManager = permissionManager,
                onNavigateToMain = {
                    // 标记开屏页为已展示
                    if (!intent.getBooleanExtra("force_show_guide", false)) {
                        PrefsStore.getSharedInstance().guidPageShown = true
                        MyApplication.getInstance().initServices()
                        // 跳转到主页
                        startActivity(Intent(this, MainMapActivity::class.java))
                    }
                    finish()
                }
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 处理权限请求回调
        permissionManager.let { manager ->
            val activity = manager.activity
            when (requestCode) {
                // Foreground location succeeds if either fine or coarse location was granted. Each
                // check looks up that permission's own index in the results.
                1001 -> {
                    // 检查精确定位权限 (ACCESS_FINE_LOCATION)
                    val fineLocationGranted = grantResults.isNotEmpty() &&
                            permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
                            grantResults[permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)] ==
                            PackageManager.PERMISSION_GRANTED

                    // 检查备选权限 (ACCESS_COARSE_LOCATION，粗略定位)
                    val coarseLocationGranted = grantResults.isNotEmpty() &&
                            permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                            grantResults[permissions.indexOf(Manifest.permission.ACCESS_COARSE_LOCATION)] ==
                            PackageManager.PERMISSION_GRANTED

                    // Only when both permissions are denied is the callback told false and the
                    // settings dialog shown. The return then skips the background request.
                    if (!fineLocationGranted && !coarseLocationGranted) {
                        // 前台定位权限被拒绝，通知回调并提示用户
                        manager.onPermissionResult?.invoke(false)
                        AlertDialog.Builder(activity)
                            .setTitle("权限被拒绝")
                            .setMessage("定位权限是应用正常运行的必要条件，请在设置中手动开启。")
                            .setPositiveButton("去设置", PermissionDialogClickListener(manager, 2))
                            .setNegativeButton("取消", null)
                            .show()
                        return
                    }

                    // 前台权限授予成功，继续请求后台定位权限
                    manager.requestBackgroundLocation()
                }

                // This is the background location result. Only the first entry of grantResults is
                // inspected.
                1002 -> {
                    val backgroundGranted = grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED

                    // 通知权限请求结果回调
                    manager.onPermissionResult?.invoke(backgroundGranted)

                    // The callback has already been told the result. Declining background location
                    // only shows this dialog and does not close the app.
                    if (!backgroundGranted) {
                        // 后台定位权限被拒绝，提示权限影响但不关闭应用
                        AlertDialog.Builder(activity)
                            .setTitle("后台定位权限被拒绝")
                            .setMessage("没有后台定位权限，应用将无法在后台记录轨迹。您可以稍后在设置中手动开启。")
                            .setPositiveButton("去设置", PermissionDialogClickListener(manager, 3))
                            .setNegativeButton("稍后再说", null)
                            .show()
                    }
                }
            }
        }
    }
}
