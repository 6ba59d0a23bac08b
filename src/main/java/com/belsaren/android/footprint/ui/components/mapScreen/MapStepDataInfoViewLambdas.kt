/*
 * Holds three fixed text labels as composable lambdas with a RowScope receiver, so each can be
 * passed directly into a row-scoped content slot such as a Material button's content parameter.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val shareLocationText: @Composable RowScope.() -> Unit = { Text(text = "分享位置", fontSize = 13.sp) }

internal val deleteText: @Composable RowScope.() -> Unit = { Text(text = "删除", fontSize = 13.sp) }

/**
 * Same 13sp size as the two labels above, but bold.
 */
internal val openInMapAppText: @Composable RowScope.() -> Unit = {
    Text(text = "去地图APP中查看", fontSize = 13.sp, fontWeight = FontWeight.Bold)
}
