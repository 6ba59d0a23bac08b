/*
 * Draws a full-width title bar in white: a back icon at the start edge, the overview title in the
 * center, and an info icon at the end edge. Tapping the back icon calls the supplied onBackClick.
 * Tapping the info icon sets helpDialogState to true. TrackOverviewHelpLambda later clears that
 * same state to false.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R

// 标题栏：左侧返回按钮，居中标题，右侧帮助按钮
internal class TrackOverviewBackLambda(
    private val onBackClick: () -> Unit,
    private val helpDialogState: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The Box centers its children by default, which places the Text in the middle. The two
        // icons override this with align to pin themselves to the edges, so the title stays
        // centered even though the icons differ in size (24 dp and 18 dp).
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(R.drawable.back),
                contentDescription = stringResource(R.string.btn_back),
                colorFilter = ColorFilter.tint(Color.White),
                modifier = Modifier.align(Alignment.CenterStart).size(24.dp).clickable { onBackClick() },
            )
            Text(
                stringResource(R.string.track_overview_title),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
            )
            // This icon only ever sets the flag to true. Whatever watches helpDialogState decides
            // whether the dialog is shown.
            Image(
                painter = painterResource(R.drawable.icon_info),
                contentDescription = stringResource(R.string.btn_help),
                colorFilter = ColorFilter.tint(Color.White),
                modifier = Modifier.align(Alignment.CenterEnd).size(18.dp).clickable { helpDialogState.value = true },
            )
        }
    }
}
