/*
 * Renders a horizontal row of map style buttons, one per entry of currentMapStyles, and applies a
 * style when the user taps it. The highlight is read from the shared selectedMapStyleType state,
 * and a tap writes back to it, so whoever owns that state sees the change. Any style other than
 * NORMAL is gated: a tap from a non-VIP user opens VipSubscriptionActivity instead of switching
 * the style. An allowed tap stores the style id in MapDisplayTypeState and PrefsStore before it
 * fires onMapDisplayTypeChanged, so listeners already find the new id saved.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import theme.MapDisplayTypeState
import map.MapStyleType
import app.prefs.PrefsStore

class MapStyleRow(
    private val currentMapStyles: List<MapStyleType>,
    private val userManager: UserManager,
    private val onMapDisplayTypeChanged: (Int) -> Unit,
    private val context: Context,
    private val selectedMapStyleType: MutableState<MapStyleType>,
    private val userIsVip: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            reverseLayout = false,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // All items share one null content type and no key is given, so Compose tracks each
            // button by its position in currentMapStyles.
            items(
                items = currentMapStyles,
                contentType = { _ -> null }
            ) { styleType ->
                val isSelected = selectedMapStyleType.value == styleType
                
                // Only NORMAL is free; every other style counts as VIP-only.
                val isVipOnly = styleType != MapStyleType.NORMAL
                // The badge follows userIsVip, while the tap gate reads userManager.isVip2; these
                // are separate sources, so the badge and the gate agree only while both hold the
                // same value.
                val isDisabled = isVipOnly && !userIsVip.value

                val label = stringResource(mapStyleLabel(styleType))

                // Defined per item so that it captures this item's styleType and isVipOnly.
                fun onMapStyleClick() {
                    // 如果地图类型需要VIP（不是NORMAL）但用户不是VIP，则显示VIP订阅页面
                    if (isVipOnly && !userManager.isVip2) {
                        context.startActivity(Intent(context, VipSubscriptionActivity::class.java))
                    } else {
                        // The local state changes first so this row re-highlights, then the global
                        // display type and the stored preference, and the callback comes last.
                        selectedMapStyleType.value = styleType
                        MapDisplayTypeState.setCurrentDisplayType(styleType.styleId)
                        PrefsStore.sharedInstance.mapDisplayType = styleType.styleId
                        // 触发回调，通知更新地图显示类型
                        onMapDisplayTypeChanged(styleType.styleId)
                    }
                }
                
                // Styles that are not listed fall back to the normal-map icon.
                val iconRes = when (styleType) {
                    MapStyleType.NORMAL -> R.drawable.config_normalmap
                    MapStyleType.SATELLITE -> R.drawable.config_map_satellite
                    MapStyleType.LIGHT -> R.drawable.config_map_white
                    MapStyleType.OUTDOORS -> R.drawable.config_map_outdoors
                    MapStyleType.Green -> R.drawable.config_map_green
                    MapStyleType.Blue -> R.drawable.config_map_gray
                    MapStyleType.Black -> R.drawable.config_map_black
                    MapStyleType.Black2 -> R.drawable.config_mapbox_outdoors
                    MapStyleType.TURQUOISE -> R.drawable.config_map_turquoise
                    MapStyleType.FRESH_BLUE -> R.drawable.config_mapbox_fresh_blue
                    MapStyleType.CHERRY_PINK -> R.drawable.config_map_pink
                    else -> R.drawable.config_normalmap
                }

                val icon = painterResource(
                    id = iconRes
                )
                
                MapStyleButton(
                    text = label,
                    checked = isSelected,
                    showVip = isDisabled,
                    onClick = ::onMapStyleClick,
                    painter = icon
                )
            }
        }
    }
}

/** 地图样式的名称 */
private fun mapStyleLabel(styleType: MapStyleType): Int = when (styleType) {
    // As an expression with no else branch, this when must cover every MapStyleType value, so
    // adding a style needs a new label entry here.
    MapStyleType.NORMAL -> R.string.map_style_normal
    MapStyleType.SATELLITE -> R.string.map_style_satellite
    MapStyleType.OUTDOORS -> R.string.map_style_outdoors
    MapStyleType.TURQUOISE -> R.string.map_style_turquoise
    MapStyleType.Black2 -> R.string.map_style_black2
    MapStyleType.LIGHT -> R.string.map_style_light
    MapStyleType.FRESH_BLUE -> R.string.map_style_fresh_blue
    MapStyleType.Green -> R.string.map_style_green
    MapStyleType.CHERRY_PINK -> R.string.map_style_cherry_pink
    MapStyleType.Blue -> R.string.map_style_blue
    MapStyleType.Black -> R.string.map_style_black
}
