/*
 * Eight scan-login states; each entry's ordinal is its declaration position, counted from zero.
 */
package com.belsaren.android.footprint.ui.viewmodels

/**
 * 微信扫码登录状态。ScanLoginCardContent 按序号分支，顺序不可改动。
 */
enum class ScanStatus {
    Initial,
    Loading,
    ShowQRCode,
    Scanned,
    Success,
    Error,
    Expired,
    Cancel
}
