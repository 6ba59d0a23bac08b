package com.belsaren.android.footprint.ui.components

/**
 * 版本更新弹窗的数据。强制更新时 onDismiss / onIgnoreUpdate 为 null，弹窗不可关闭。
 */
data class VersionUpdateData(
    val localVersionCode: Int,
    val remoteVersionCode: Int,
    val isForceUpdate: Boolean,
    val downloadUrl: String,
    val onUpdate: () -> Unit,
    val onDismiss: (() -> Unit)?,
    val onIgnoreUpdate: (() -> Unit)?
)
