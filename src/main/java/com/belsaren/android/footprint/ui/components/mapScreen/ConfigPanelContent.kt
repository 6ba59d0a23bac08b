/*
 * Builds the map settings panel as one column of labelled ConfigItem sections: display toggles,
 * map style, the domestic/international switch, projection, track and photo colours, and four
 * sliders for opacity, width and distance. Each setting lives in a MutableState seeded once from
 * AppPrefs.sharedInstance and handed to a row composable together with the matching on...Changed
 * callback from the caller. The VIP flag is re-read from UserManager each time the hosting
 * lifecycle resumes. A restore-defaults link at the bottom resets the Compose state, then
 * AppPrefs, then the callbacks, and finally AppTheme.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.prefs.AppPrefs
import map.MapStyleType
import theme.AppTheme
import theme.ThemeConfig

/**
 * 配置面板内容
 */
@Composable
fun ConfigPanelContent(
    themeConfig: ThemeConfig,
    onMapShowAddressNameChanged: (Boolean) -> Unit,
    onMapShowBuildingsChanged: (Boolean) -> Unit,
    onMapShowPhotoDataChanged: (Boolean) -> Unit,
    onMapDisplayTypeChanged: (Int) -> Unit,
    onMapDrawLineColorChanged: (String) -> Unit,
    onMapPhotoColorChanged: (String) -> Unit,
    onMapDrawLineAlphaChanged: (Double) -> Unit,
    onMapDrawSpotAlphaChanged: (Double) -> Unit,
    onMapDrawLineWidthChanged: (Int) -> Unit,
    onMapDrawLineDistanceFilterChanged: (Int) -> Unit,
    onMapboxProjectionChanged: (String) -> Unit,
    onMapTypeChanged: (Boolean) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = 16.dp,
                top = 0.dp,
                end = 16.dp,
                bottom = 2.dp
            ),
    ) {
        // 地图显示状态，初始值来自 AppPrefs
        val mapShowAddressName = remember {
            mutableStateOf(AppPrefs.sharedInstance.mapShowAddressName)
        }
        // remember has no keys here, so each preference is read only when the panel first enters
        // composition; a later AppPrefs change made elsewhere shows up only after the panel leaves
        // and re-enters composition.
        val mapShowBuildings = remember { mutableStateOf(AppPrefs.sharedInstance.mapShowBuildings) }
        val mapShowPhotoData = remember { mutableStateOf(AppPrefs.sharedInstance.mapShowPhotoData) }

        Spacer(modifier = Modifier.height(24.dp))
        // 地图显示设置
        ConfigItem(
            label = stringResource(R.string.config_map_display_title),
            themeConfig = themeConfig,
        ) {
            // The row receives the MutableState holders rather than plain Booleans, so it sees
            // assignments made in this function, such as those in restoreDefaults. Its return
            // value is invoked at once with ().
            ConfigPanelRowContent(
                onMapShowAddressNameChanged = onMapShowAddressNameChanged,
                themeConfig = themeConfig,
                onMapShowBuildingsChanged = onMapShowBuildingsChanged,
                onMapShowPhotoDataChanged = onMapShowPhotoDataChanged,
                showMapNames = mapShowAddressName,
                showBuildings = mapShowBuildings,
                showPhotoData = mapShowPhotoData
            )()
        }
        Spacer(modifier = Modifier.height(12.dp))
        // 地图样式设置
        val context = LocalContext.current
        // Keyless remember keeps the UserManager from the first composition's context for as long
        // as the panel stays composed.
        val userManager = remember { UserManager.getInstance(context) }
        val mapUseInternationalMap = remember {
            mutableStateOf(AppPrefs.sharedInstance.mapUseInternationalMap)
        }
        val mapboxProjectionType = remember {
            mutableStateOf(AppPrefs.sharedInstance.mapboxProjectionType)
        }

        // These two lists are rebuilt on every recomposition. NORMAL, SATELLITE, LIGHT, Green and
        // Black2 appear in both, while Blue and Black exist only in this one.
        val domesticMapStyles = listOf(
            MapStyleType.NORMAL,
            MapStyleType.SATELLITE,
            MapStyleType.LIGHT,
            MapStyleType.Blue,
            MapStyleType.Green,
            MapStyleType.Black,
            MapStyleType.Black2
        )

        val internationalMapStyles = listOf(
            MapStyleType.NORMAL,
            MapStyleType.SATELLITE,
            MapStyleType.OUTDOORS,
            MapStyleType.TURQUOISE,
            MapStyleType.Black2,
            MapStyleType.LIGHT,
            MapStyleType.FRESH_BLUE,
            MapStyleType.Green,
            MapStyleType.CHERRY_PINK
        )

        // Reading mapUseInternationalMap.value here makes the panel recompose when the toggle
        // changes. For example, true gives the 9 international styles and false gives the 7
        // domestic ones.
        val mapStyles = if (mapUseInternationalMap.value) internationalMapStyles else domesticMapStyles
        val selectedMapStyle = remember {
            // Picks the first enum entry whose styleId equals the stored mapDisplayType. When none
            // matches, for example after a stored id is no longer in the enum, it falls back to
            // NORMAL.
            mutableStateOf(MapStyleType.entries.firstOrNull { it.styleId == AppPrefs.sharedInstance.mapDisplayType } ?: MapStyleType.NORMAL)
        }
        // Seeded once from isVip2 and refreshed only by the resume observer below, so a VIP change
        // made while this screen stays resumed is not picked up.
        val isVip = remember { mutableStateOf(userManager.isVip2) }

        // 使用生命周期效果在恢复时检查 VIP 状态
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on lifecycleOwner: if the owner changes, onDispose removes the old observer before
        // a new one is added. Without removeObserver, the lifecycle would keep calling into the
        // state of a panel that has left composition.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    isVip.value = userManager.isVip2
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        ConfigItem(
            label = stringResource(R.string.config_map_style_title),
            themeConfig = themeConfig,
        ) {
            // Shares selectedMapStyle with the toggle row below, so a style chosen in either place
            // is visible to the other.
            MapStyleRow(
                currentMapStyles = mapStyles,
                userManager = userManager,
                onMapDisplayTypeChanged = onMapDisplayTypeChanged,
                context = context,
                selectedMapStyleType = selectedMapStyle,
                userIsVip = isVip
            )()
        }
        Spacer(modifier = Modifier.height(12.dp))
        //切换到国内地图
        ConfigItem(
            label = stringResource(R.string.config_map_toggle_title),
            themeConfig = themeConfig,
        ) {
            // Receives both style lists and the same selection state and display-type callback. A
            // switch between map types can therefore choose a style from the target list without
            // this function recomputing anything first.
            ConfigPanelLazyRowContent(
                onMapTypeChanged = onMapTypeChanged,
                onMapDisplayTypeChanged = onMapDisplayTypeChanged,
                themeConfig = themeConfig,
                useInternationalMap = mapUseInternationalMap,
                tencentStyles = domesticMapStyles,
                selectedMapStyleType = selectedMapStyle,
                mapboxStyles = internationalMapStyles
            )
        }

        Spacer(modifier = Modifier.height(12.dp))
        // The projection row is composed only for the international map. mapboxProjectionType is
        // remembered outside this branch, so its value survives while the row is hidden.
        if (mapUseInternationalMap.value) {
            ConfigItem(
                label = stringResource(R.string.config_map_global_style_title),
                themeConfig = themeConfig,
            ) {
                ConfigPanelMapboxProjectionRow(
                    onMapboxProjectionChanged = onMapboxProjectionChanged,
                    themeConfig = themeConfig,
                    currentProjectionType = mapboxProjectionType
                )
            }
        }

        Spacer(modifier = Modifier.height(6.dp))
        // 轨迹设置
        val selectedLineColor = remember {
            // The saved value uses the same string form that restoreDefaults writes, for example
            // "0xFFFF0000". Only the converted Color is kept as state.
            val savedColor = AppPrefs.sharedInstance.mapDrawLineColor
            val color = hexToColor(savedColor)
            println("ConfigPanel: Loading saved color: $savedColor")
            println("ConfigPanel: Converted to Color: ${color.toArgb().toUInt().toString(16)}")
            mutableStateOf(color)
        }

        // One palette serves both the track colour row and the photo colour row, so their choices
        // stay in step. It holds 27 opaque colours.
        val presetColors = listOf(
            Color(0xFFFF0000),
            Color(0xFFEE5147),
            Color(0xFFF78356),
            Color(0xFFF8954A),
            Color(0xFFF8D84A),
            Color(0xFFB1D441),
            Color(0xFF6AD070),
            Color(0xFF45C79D),
            Color(0xFF06B6D4),
            Color(0xFF53AAEB),
            Color(0xFF007AFB),
            Color(0xFF638AF1),
            Color(0xFF877BFC),
            Color(0xFF7C2DED),
            Color(0xFFB684EE),
            Color(0xFFE286EE),
            Color(0xFFF789CE),
            Color(0xFFF77196),
            Color(0xFF5697A8),
            Color(0xFFDBD9DB),
            Color(0xFFF3F1F3),
            Color(0xFFFFFFFF),
            Color(0xFFCFA158),
            Color(0xFFC2A239),
            Color(0xFFE58C3B),
            Color(0xFFF2A55F),
            Color(0xFF222222)
        )
        ConfigItem(
            label = stringResource(R.string.config_track_color_title),
            themeConfig = themeConfig,
        ) {
            // Unlike the neighbouring rows, this call and the projection row are composables used
            // directly, with no trailing ().
            ConfigPanelTrackColorRow(
                trackColors = presetColors,
                onMapDrawLineColorChanged = onMapDrawLineColorChanged,
                selectedTrackColor = selectedLineColor
            )
        }

        Spacer(modifier = Modifier.height(12.dp))
        //地图照片点
        val selectedPhotoColor = remember {
            mutableStateOf(hexToColor(AppPrefs.sharedInstance.mapPhotoColor))
        }
        ConfigItem(
            label = stringResource(R.string.config_photo_data_title),
            themeConfig = themeConfig,
        ) {
            TrackColorRowContent(
                onMapPhotoColorChanged = onMapPhotoColorChanged,
                trackColors = presetColors,
                selectedPhotoColor = selectedPhotoColor
            )()
        }

        Spacer(modifier = Modifier.height(8.dp))
        // 轨迹透明度
        val selectedLineAlpha = remember {
            // Preferences are stored as Double or Int, as restoreDefaults shows, but the sliders
            // work on Float. For example, a width of 2 becomes 2f, and 5000 becomes 5000f.
            mutableStateOf(AppPrefs.sharedInstance.mapDrawLineAlpha.toFloat())
        }
        //地图点透明度
        val selectedSpotAlpha = remember {
            mutableStateOf(AppPrefs.sharedInstance.mapDrawSpotAlpha.toFloat())
        }
        // 添加线宽状态
        val selectedLineWidth = remember {
            mutableStateOf(AppPrefs.sharedInstance.mapDrawLineWidth.toFloat())
        }
        // 添加距离状态
        val selectedLineDistance = remember {
            mutableStateOf(AppPrefs.sharedInstance.mapDrawLineDistanceFilter.toFloat())
        }


        // String.format without a Locale uses the device default, so 0.8f appears as "0.80" in
        // most locales and as "0,80" where a comma is the decimal separator.
        ConfigItem(
            label = stringResource(R.string.config_track_alpha_title),
            themeConfig = themeConfig,
            subtitle = String.format("%.2f", selectedLineAlpha.value)
        ) {
            TrackLineOpacitySlider(
                themeConfig = themeConfig,
                onMapDrawLineAlphaChanged = onMapDrawLineAlphaChanged,
                trackLineOpacity = selectedLineAlpha
            )()
        }

        ConfigItem(
            label = stringResource(R.string.config_spot_alpha_title),
            subtitle = String.format("%.2f", selectedSpotAlpha.value),
            themeConfig = themeConfig,
        ) {
            TrackPointOpacitySlider(
                themeConfig = themeConfig,
                onMapDrawSpotAlphaChanged = onMapDrawSpotAlphaChanged,
                trackPointOpacity = selectedSpotAlpha
            )()
        }

        // 添加线宽设置
        ConfigItem(
            label = stringResource(R.string.config_line_width_title),
            subtitle = selectedLineWidth.value.toInt().toString(),
            themeConfig = themeConfig,
        ) {
            TrackLineWidthSlider(
                themeConfig = themeConfig,
                onMapDrawLineWidthChanged = onMapDrawLineWidthChanged,
                trackLineWidth = selectedLineWidth
            )()
        }

        // 添加距离设置
        ConfigItem(
            label = stringResource(R.string.config_line_distance_title),
            subtitle = "${selectedLineDistance.value.toInt()}m",
            themeConfig = themeConfig,
        ) {
            TrackDistanceSlider(
                themeConfig = themeConfig,
                onMapDrawLineDistanceFilterChanged = onMapDrawLineDistanceFilterChanged,
                trackConnectionDistance = selectedLineDistance
            )()
        }

        // The steps run in a fixed order. First the Compose state is reset so the visible controls
        // redraw. Next AppPrefs is written, which is the same source the remember initializers
        // read, so a freshly composed panel starts from these values. Then each callback tells the
        // caller. Finally AppTheme receives display type 0, the same value written to
        // mapDisplayType. mapUseInternationalMap is not among the reset values, so the style list
        // shown stays as it was.
        val restoreDefaults = {
            // Reset compose state
            mapShowAddressName.value = true
            mapShowBuildings.value = false
            mapShowPhotoData.value = false
            selectedMapStyle.value = MapStyleType.NORMAL          // 恢复到默认地图样式
            selectedLineColor.value = Color(0xFFFF0000)       // 恢复到默认轨迹颜色
            selectedPhotoColor.value = Color(0xFFCBCB2D)
            selectedLineAlpha.value = 0.8f
            selectedSpotAlpha.value = 0.8f
            selectedLineWidth.value = 2f
            selectedLineDistance.value = 5000f
            mapboxProjectionType.value = "globe"

            AppPrefs.sharedInstance.mapShowAddressName = true
            AppPrefs.sharedInstance.mapShowBuildings = false
            AppPrefs.sharedInstance.mapShowPhotoData = false
            AppPrefs.sharedInstance.mapDisplayType = 0
            AppPrefs.sharedInstance.mapDrawLineColor = "0xFFFF0000"
            AppPrefs.sharedInstance.mapPhotoColor = "0xFFCBCB2D"
            AppPrefs.sharedInstance.mapDrawLineAlpha = 0.8
            AppPrefs.sharedInstance.mapDrawSpotAlpha = 0.8
            AppPrefs.sharedInstance.mapDrawLineWidth = 2
            AppPrefs.sharedInstance.mapDrawLineDistanceFilter = 5000
            AppPrefs.sharedInstance.mapboxProjectionType = "globe"

            onMapShowAddressNameChanged(true)
            onMapShowBuildingsChanged(false)
            onMapShowPhotoDataChanged(false)
            onMapDisplayTypeChanged(0)
            onMapDrawLineColorChanged("0xFFFF0000")
            onMapPhotoColorChanged("0xFFCBCB2D")
            onMapDrawLineAlphaChanged(0.8)
            onMapDrawSpotAlphaChanged(0.8)
            onMapDrawLineWidthChanged(2)
            onMapDrawLineDistanceFilterChanged(5000)
            onMapboxProjectionChanged("globe")

            AppTheme.updateMapDisplayType(0)    // 更新内部状态
        }
        // Modifier order matters: clickable comes after fillMaxWidth and before padding, so the
        // whole row width, including the 2.dp vertical padding, responds to a tap. The 0.4 alpha
        // dims the theme text colour for this secondary action.
        Text(
            text = stringResource(R.string.config_restore_default),
            color = themeConfig.textColor.copy(alpha = 0.4f),
            fontSize = 12.sp,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = restoreDefaults)
                .padding(vertical = 2.dp),
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(2.dp))
    }
}
