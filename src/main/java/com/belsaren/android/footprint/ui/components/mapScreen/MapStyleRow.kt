package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import config.MapDisplayTypeState
import style.MapStyleType

/**
 * Horizontal row of map-style buttons. The selection is written to selectedMapStyleType, which the
 * caller owns.
 */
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
            // No key is given, so items are tracked by their position in currentMapStyles.
            items(
                items = currentMapStyles,
                contentType = { _ -> null }
            ) { styleType ->
                val isSelected = selectedMapStyleType.value == styleType
                
                // Every style except NORMAL counts as VIP-only.
                val isVipOnly = styleType != MapStyleType.NORMAL
                val isDisabled = isVipOnly && !userIsVip.value

                val label = stringResource(styleType.label)

                fun onMapStyleClick() {
                    // 如果地图类型需要VIP（不是NORMAL）但用户不是VIP，则显示VIP订阅页面
                    if (isVipOnly && !userManager.isVip2()) {
                        context.startActivity(Intent(context, VipSubscriptionActivity::class.java))
                    } else {
                        // The local selection, the shared display type and the callback are
                        // updated in this order, all with the same displayType.
                        selectedMapStyleType.value = styleType
                        MapDisplayTypeState.setCurrentDisplayType(styleType.displayType)
                        // 触发回调，通知更新地图显示类型
                        onMapDisplayTypeChanged(styleType.displayType)
                    }
                }
                
                // Styles not listed here fall back to the normal-map icon.
                val iconRes = when (styleType) {
                    MapStyleType.NORMAL -> R.drawable.config_normalmap
                    MapStyleType.BW -> R.drawable.config_map_satellite
                    MapStyleType.WHITE -> R.drawable.config_map_white
                    MapStyleType.OUTDOORS -> R.drawable.config_map_outdoors
                    MapStyleType.GREEN -> R.drawable.config_map_green
                    MapStyleType.GRAY -> R.drawable.config_map_gray
                    MapStyleType.BLACK -> R.drawable.config_map_black
                    MapStyleType.MAPBOX_OUTDOORS -> R.drawable.config_mapbox_outdoors
                    MapStyleType.TURQUOISE -> R.drawable.config_map_turquoise
                    MapStyleType.FRESH_BLUE -> R.drawable.config_mapbox_fresh_blue
                    MapStyleType.PINK -> R.drawable.config_map_pink
                    else -> R.drawable.config_normalmap
                }

                val icon = painterResource(
                    id = iconRes
                )
                
                // The icon is passed through localImageName, and image stays null.
                ConfigPanelComposables.MapStyleButton(
                    mapStyleName = label,
                    isSelected = isSelected,
                    isDisabled = isDisabled,
                    onMapStyleClick = ::onMapStyleClick,
                    image = null,
                    localImageName = icon
                )
            }
        }
    }
}
