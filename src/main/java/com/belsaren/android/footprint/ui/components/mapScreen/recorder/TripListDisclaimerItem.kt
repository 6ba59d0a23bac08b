/*
 * Draws the trip list's closing disclaimer as one line of string-resource text, centred and faded
 * to 30% of the theme text colour, inside a full-width box.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import theme.ThemeConfig

internal class TripListDisclaimerItem(
    private val themeConfig: ThemeConfig,
  ) {
  /**
   * Meant to be called from a lazy list item block, which supplies the LazyItemScope argument.
   */
  @Composable
  operator fun invoke(item: LazyItemScope) {
    // Same disclaimer text, but sized with fillMaxWidth and a smaller top gap: 8 dp here against
    // 32 dp in the other disclaimer item.
    val modifier: Modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 40.dp)
    // Center alignment in the full-width box places a short line in the middle of the row.
    Box(contentAlignment = Alignment.Center, modifier = modifier) {
      // TextAlign.Center also centres each line when long text wraps.
      Text(text = stringResource(id = R.string.recorder_disclaimer), color = themeConfig.textColor.copy(alpha = 0.3f), fontSize = 11.sp, textAlign = TextAlign.Center)
    }
  }
}
