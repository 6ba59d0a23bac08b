/*
 * Shows the VIP subscription screen inside the app theme and finishes the activity when that
 * screen calls back.
 */
package com.belsaren.android.footprint.ui.components

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import com.belsaren.android.footprint.BaseActivity
import theme.AppTheme

class VipSubscriptionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContent {
            AppTheme(false, false) {
                // Remembered with the activity as key, so recomposition reuses one finish lambda.
                val onBackCallback = remember(this) {
                    { finish() }
                }

                VipSubscriptionScreen(onBackCallback)
            }
        }
    }
}
