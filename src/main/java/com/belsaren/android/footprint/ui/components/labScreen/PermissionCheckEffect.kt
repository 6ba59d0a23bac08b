/*
 * Runs the supplied permission check each time the effect is invoked.
 */
package com.belsaren.android.footprint.ui.components.labScreen

/**
 * 悬浮窗权限检测 LaunchedEffect：重新检测悬浮窗权限。
 */
internal class PermissionCheckEffect(
    private val checkPermission: () -> Boolean,
) {
    suspend operator fun invoke() {
        checkPermission()
    }

}
