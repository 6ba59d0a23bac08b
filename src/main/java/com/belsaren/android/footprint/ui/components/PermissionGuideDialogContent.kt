/*
 * Draws a guide card that explains to the user how to grant a permission, with a title, an
 * optional highlighted hint, a screenshot and two action buttons. The caller supplies the device
 * manufacturer, a numeric permission type, an already loaded image and two callbacks. Rendering
 * runs top to bottom in one Column: the hint is built first and shown only for the matching
 * manufacturer and type, then the image or its placeholder, then the buttons. The class keeps no
 * state of its own, so each call to invoke redraws entirely from the constructor values.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import theme.AppTheme

/**
 * Holds only read-only inputs; onDismiss and onGoToSettings are run solely from the two button
 * clicks, so closing the dialog or leaving for settings is up to the caller.
 */
class PermissionGuideDialogContent(
    private val manufacturer: String,
    private val permissionType: Int,
    private val imageBitmap: ImageBitmap?,
    private val onDismiss: () -> Unit,
    private val onGoToSettings: () -> Unit
) {
    /**
     * The invoke operator lets an instance be called like a composable function, for example
     * content(); it must run in a composable context because it reads string resources.
     */
    @Composable
    operator fun invoke() {
        // Clipping before the background rounds the white fill itself, so the 16dp corners show
        // against whatever the dialog sits on.
        Box(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = stringResource(R.string.guide_dialog_title),
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )

                // Hint text with the quoted option name highlighted in bold
                val huaweiHint = if (manufacturer == "huawei") {
                    // Reached only when manufacturer is exactly "huawei", since the comparison is
                    // case-sensitive; types 2 and 3 each get a hint, and any other type yields
                    // null.
                    when (permissionType) {
                        2 -> {
                            val fullHint = stringResource(R.string.guide_perm_autostart_honor_hint)
                            val highlightText = "“手动管理”"
                            // Splitting on the quoted marker gives the text around it; for a hint
                            // shaped like A“marker”B, parts is [A, B].
                            val parts = fullHint.split(highlightText)
                            buildAnnotatedString {
                                // A hint without the marker splits into one element, so size 1
                                // falls through to the plain full text instead of indexing a
                                // missing part.
                                if (parts.size > 1) {
                                    append(parts[0])
                                    withStyle(SpanStyle(color = AppTheme.ThemeColors.Primary, fontWeight = FontWeight.Bold)) {
                                        append(highlightText)
                                    }
                                    append(parts[1])
                                } else {
                                    append(fullHint)
                                }
                            }
                        }

                        // Builds the same two-piece styled text as type 2, but from the battery
                        // hint resource and its own marker.
                        3 -> {
                            val fullHint = stringResource(R.string.guide_perm_battery_honor_hint)
                            val highlightText = "“不允许”"
                            val parts = fullHint.split(highlightText)
                            buildAnnotatedString {
                                if (parts.size > 1) {
                                    append(parts[0])
                                    withStyle(SpanStyle(color = AppTheme.ThemeColors.Primary, fontWeight = FontWeight.Bold)) {
                                        append(highlightText)
                                    }
                                    append(parts[1])
                                } else {
                                    append(fullHint)
                                }
                            }
                        }
                        else -> null
                    }
                } else null

                // The 12dp gap sits inside this check, so cards without a hint lose the extra
                // spacing as well as the text.
                if (huaweiHint != null) {
                    Spacer(modifier = Modifier.height(12.dp))
                    androidx.compose.material3.Text(
                        text = huaweiHint, color = Color.Gray,
                        fontSize = 14.sp, textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 4.dp)
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // A loaded screenshot is fitted whole into a 290dp-high strip; when imageBitmap is
                // null, a shorter 200dp gray box with the load-failure message takes its place.
                if (imageBitmap != null) {
                    Image(
                        bitmap = imageBitmap,
                        contentDescription = "Permission Guide",
                        modifier = Modifier.fillMaxWidth().height(290.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    Box(
                        modifier = Modifier.fillMaxWidth().height(200.dp).background(Color.LightGray),
                        contentAlignment = Alignment.Center
                    ) { Text(stringResource(R.string.guide_dialog_load_fail), color = Color.Gray) }
                }

                Spacer(modifier = Modifier.height(24.dp))

                // SpaceBetween pins cancel to the left edge and the settings action to the right.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Putting clickable before padding makes the 12dp padding part of the tap
                    // area, which enlarges the touch target.
                    Text(
                        text = stringResource(R.string.guide_dialog_cancel),
                        color = Color.Gray, fontSize = 16.sp,
                        modifier = Modifier.clickable { onDismiss() }.padding(12.dp)
                    )
                    Text(
                        text = stringResource(R.string.guide_dialog_open),
                        color = AppTheme.ThemeColors.Primary, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable { onGoToSettings() }.padding(12.dp)
                    )
                }
            }
        }
    }
}
