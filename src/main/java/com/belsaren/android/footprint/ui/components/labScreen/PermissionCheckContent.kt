package com.belsaren.android.footprint.ui.components.labScreen

/**
 * 权限检查内容类 - 使用invoke方法定义LazyListScope扩展
 */
class PermissionCheckContent(
    private val context: android.content.Context,
    private val locationPermissionStatus: androidx.compose.runtime.MutableState<Int>,
    private val needsGuide: Boolean,
    private val isIgnoringBatteryOptimizations: androidx.compose.runtime.MutableState<Boolean>,
    private val isAutoStartDevice: androidx.compose.runtime.MutableState<Boolean>,
    private val currentGuideType: androidx.compose.runtime.MutableState<Int>,
    private val onGuideConfirmAction: androidx.compose.runtime.MutableState<() -> Unit>,
    private val showGuideDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val areNotificationsEnabled: androidx.compose.runtime.MutableState<Boolean>
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    
    /**
     * Adds list items in a fixed order: location, battery, notifications, the optional
     * auto-start item, then the footer.
     */
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) {
        scope.locationPermissionItem(
            context,
            locationPermissionStatus
        )
        
        // needsGuide is a plain Boolean captured at construction, so changing it needs a new
        // instance.
        scope.batteryPermissionItem(
            context,
            needsGuide,
            isIgnoringBatteryOptimizations,
            isAutoStartDevice,
            currentGuideType,
            onGuideConfirmAction,
            showGuideDialog
        )
        
        scope.notificationPermissionItem(
            context,
            areNotificationsEnabled
        )
        
        // isAutoStartDevice is read while the items are being added, and the auto-start item is
        // present only while it is true.
        if (isAutoStartDevice.value) {
            scope.autoStartPermissionItem(
                context,
                needsGuide,
                currentGuideType,
                onGuideConfirmAction,
                showGuideDialog
            )
        }
        
        scope.item {
            PermissionFooter()
        }
    }
}
