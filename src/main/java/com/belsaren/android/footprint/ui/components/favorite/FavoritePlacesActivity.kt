package com.belsaren.android.footprint.ui.components.favorite

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.belsaren.android.footprint.BaseActivity
import screens.BackButton
import theme.AppTheme

/**
 * Screen that currently shows only a back button on a full-size dark surface.
 */
class FavoritePlacesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme(false, false) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color(0xFF0F1419)
                ) {
                    // Going back closes this screen
                    val onBack = remember(this) { { finish() } }
                    // The remembered lambda stays the same across recompositions, so BackButton is
                    // not handed a new callback each time.
                    BackButton(onBack)
                }
            }
        }
    }
}
