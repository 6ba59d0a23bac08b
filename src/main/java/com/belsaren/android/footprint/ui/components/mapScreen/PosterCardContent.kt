/*
 * Fills the card with a bitmap scaled with ContentScale.Fit, so the whole image shows with its
 * aspect ratio kept.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale

internal class PosterCardContent(private val bitmap: Bitmap) {
    @Composable
        fun ColumnScope.Content() {
    
            // contentDescription is null, so accessibility services treat the image as decorative.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }
    }
