/*
 * Puts the loading text in place only while the address is empty, so an address already shown is
 * left as it is.
 */
package com.belsaren.android.footprint.ui.components.favorite

import androidx.compose.runtime.MutableState

/**
 * 地址为空时先显示加载中文本
 */
suspend inline fun fillLoadingAddress(loadingText: String, addressText: MutableState<String>) {
    if (addressText.value.isEmpty()) {
        addressText.value = loadingText
    }
}
