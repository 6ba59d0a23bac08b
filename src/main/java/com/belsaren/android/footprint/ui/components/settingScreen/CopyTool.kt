/*
 * Copies contact details to the system clipboard and confirms each copy with a short toast. Both
 * CopyTool methods go through the top-level copyToClipboard, which copies without any toast.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

/**
 * 复制联系方式到剪贴板：copyWechat 复制公众号账号，extracted 复制 text 本身（如邮箱）。
 */
class CopyTool(
    private val context: Context,
    private val text: String,
    private val account: String
) {
    fun copyWechat() {
        copyToClipboard(context, account)
        Toast.makeText(context, "已复制公众号：$account（$text），请在微信中搜索关注", Toast.LENGTH_SHORT).show()
    }

    fun extracted() {
        copyToClipboard(context, text)
        Toast.makeText(context, "已复制：$text", Toast.LENGTH_SHORT).show()
    }
}

fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Setting the primary clip replaces whatever the clipboard held; "text" is only the clip's
    // label.
    clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
}
