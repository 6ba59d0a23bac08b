package com.belsaren.android.footprint.ui.components

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import com.belsaren.android.footprint.BaseActivity
import theme.AppTheme

class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Check if this is a rebind attempt
        val isRebind = intent.getBooleanExtra("is_rebind", false)
        setContent {
            // 全局主题绑定
            AppTheme.Themed(false, false){
                // Both onBack and the trailing callback finish this activity. The remembered
                // reference keeps onBack stable across recompositions.
                LoginScreen(
                    isRebind = isRebind,
                    onBack = remember(this@LoginActivity) { { this@LoginActivity.finish() } }
                ){
                    finish()
                }
            }
        }
    }
}
