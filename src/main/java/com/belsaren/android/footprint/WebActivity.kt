/*
 * Hosts one web page in a Compose screen: a toolbar with a back arrow and a one-line title above a
 * full-size WebView. The URL and title come from intent extras read once in onCreate. A
 * one-element holder lets the back logic, shared by the system back key and the toolbar arrow,
 * reach the WebView created inside AndroidView.
 */
package com.belsaren.android.footprint

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * 应用内网页：用 WebView 打开 extra "url"，标题栏显示 extra "title"（缺省为网址）。
 * 返回键先在网页内后退，无可后退时关闭页面。
 */
class WebActivity : BaseActivity() {

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing URL extra becomes an empty string, which is also used as the title when no
        // title extra is given.
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        val title = intent.getStringExtra(EXTRA_TITLE) ?: url

        setContent {
            // The array is a plain mutable box kept across recompositions. Storing the WebView in
            // it does not trigger recomposition, unlike a state holder.
            val webViewHolder = remember { arrayOfNulls<WebView>(1) }

            // Both back paths call this: go back in the page history if possible, otherwise close
            // the activity. Before the factory has run the holder is null, so back just finishes.
            fun onBackClick() {
                val webView = webViewHolder[0]
                if (webView != null && webView.canGoBack()) webView.goBack() else finish()
            }
            // While composed, this intercepts the system back key, so the activity does not close
            // straight away on the first press.
            BackHandler { onBackClick() }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFF0F1419))
                    .statusBarsPadding()
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(52.dp).padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = { onBackClick() }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回",
                            tint = Color.White
                        )
                    }
                    // The title is cut to one line with an ellipsis, so a long title or URL cannot
                    // push the toolbar taller.
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 17.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        WebView(context).apply {
                            // The SuppressLint on onCreate covers this JavaScript switch.
                            settings.javaScriptEnabled = true
                            // DOM storage is enabled so pages that use localStorage work.
                            settings.domStorageEnabled = true
                            // Setting a plain WebViewClient keeps link navigation inside this
                            // WebView instead of handing it to an external browser.
                            webViewClient = WebViewClient()
                            loadUrl(url)
                            // The view is stored only after loadUrl, at the end of the factory,
                            // which runs once.
                            webViewHolder[0] = this
                        }
                    }
                )
            }
        }
    }
}
