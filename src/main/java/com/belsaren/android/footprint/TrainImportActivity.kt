/*
 * Shows the train import screen filling a black surface under a fixed light theme without dynamic
 * colors, and closes the activity when the screen calls its trailing lambda.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import theme.ApplyTheme

class TrainImportActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContent {
            ApplyTheme(useDarkTheme = false, useDynamicColors = false) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color.Black
                ) {
                    // The trailing lambda is the screen's exit path; finish() ends this activity.
                    TrainImportScreen {
                        finish()
                    }
                }
            }
        }
    }
}
