package com.belsaren.android.footprint.ui.components.labScreen

/**
 * 权限检查内容类 - 使用invoke方法定义LazyListScope扩展
 */
class PermissionCheckContent(
    private val context: android.content.Context,
    private val permissionGranted: androidx.compose.runtime.MutableState<Boolean>,
    private val showPermissionDeniedBanner: Boolean,
    private val batteryOptimizationIgnored: androidx.compose.runtime.MutableState<Boolean>,
    private val autoStartEnabled: androidx.compose.runtime.MutableState<Boolean>,
    private val notificationEnabled: androidx.compose.runtime.MutableState<Boolean>,
    private val exactAlarmEnabled: androidx.compose.runtime.MutableState<Boolean>,
    private val overlayEnabled: androidx.compose.runtime.MutableState<Boolean>,
    private val mapboxAccessTokenSet: androidx.compose.runtime.MutableState<Boolean>
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    
    /**
     * Adds list items in a fixed order: first permission, status list, settings, the optional
     * auto-start item, then the footer.
     */
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) {
        scope.item {
            FirstPermissionItem(
                context = context,
                permissionGranted = permissionGranted
            )
        }
        
        scope.item {
            // showPermissionDeniedBanner is a plain Boolean captured at construction, so changing
            // it needs a new instance.
            PermissionStatusList(
                context = context,
                showPermissionDeniedBanner = showPermissionDeniedBanner,
                batteryOptimizationIgnored = batteryOptimizationIgnored,
                autoStartEnabled = autoStartEnabled,
                notificationEnabled = notificationEnabled,
                exactAlarmEnabled = exactAlarmEnabled,
                overlayEnabled = overlayEnabled
            )
        }
        
        scope.item {
            SettingsItem(
                context = context,
                mapboxAccessTokenSet = mapboxAccessTokenSet
            )
        }
        
        // autoStartEnabled is read while the items are being added, and the auto-start item is
        // present only while it is true.
        if (autoStartEnabled.value) {
            scope.item {
                AutoStartItem(
                    context = context,
                    showPermissionDeniedBanner = showPermissionDeniedBanner,
                    notificationEnabled = notificationEnabled,
                    exactAlarmEnabled = exactAlarmEnabled,
                    overlayEnabled = overlayEnabled
                )
            }
        }
        
        scope.item {
            PermissionFooter()
        }
    }
}
