/*
 * Shows the Google services experiment screen inside ThemedContent. Navigating back closes the
 * activity, and no map navigation handler is passed.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import com.belsaren.android.footprint.ui.components.labScreen.GoogleServicesExperimentScreen
import theme.ThemedContent

/**
 * Google 服务实验 Activity
 */
class GoogleServicesExperimentActivity : BaseActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContent {
            ThemedContent(false, false) {
                // Because onNavigateToMap is null, this screen has no route to a map.
                GoogleServicesExperimentScreen(
                    onNavigateBack = { finish() },
                    onNavigateToMap = null
                )
            }
        }
    }
}
