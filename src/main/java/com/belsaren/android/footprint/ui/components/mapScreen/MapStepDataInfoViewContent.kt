/*
 * Builds the body of a bottom sheet that offers four map apps for one step's location. Each option
 * hides the sheet through showMapAppSheetState, then launches an ACTION_VIEW intent built from the
 * step's latitude, longitude and the shown address. The Amap, Baidu and Tencent intents are pinned
 * to their app's package; when no activity resolves, they fall back to a generic geo: URI for the
 * same point. The last option always goes through the system chooser. Only the Amap path converts
 * the coordinates, using CoordinateConverter; the others pass the stored values through unchanged.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import com.belsaren.android.footprint.model.StepDataRealmModel
import app.browser.CoordinateConverter
import theme.ThemeConfig

/**
 * “去地图APP中查看”底部弹窗内容：四种地图应用选项，点击后关闭弹窗并打开对应地图。
 */
fun MapStepDataInfoViewContent(
    themeConfig: ThemeConfig,
    stepData: StepDataRealmModel,
    context: Context,
    fullAddressState: MutableState<String>,
    showMapAppSheetState: MutableState<Boolean>
): @Composable ColumnScope.() -> Unit =
    {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "去地图APP中查看",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = themeConfig.color,
                modifier = Modifier.padding(bottom = 16.dp)
            )
            // An empty address becomes the placeholder label, so every URI below still carries a
            // non-empty marker title.
            val addr = fullAddressState.value.ifEmpty { "对应位置" }
            val lat = stepData.latitude
            val lon = stepData.longitude
            // Remembered per lon, lat, addr and context, so the click lambda is rebuilt only when
            // the location, label or context changes, not on every recomposition.
            val openAmapRoute = remember(lon, lat, addr, context) {
                {
                    // The sheet is hidden before either launch, so it is dismissed whether the
                    // Amap app or the geo: fallback opens.
                    showMapAppSheetState.value = false
                    // 高德使用转换后的坐标，返回值为 (经度, 纬度)
                    val (amapLonGcj, amapLatGcj) = CoordinateConverter.wgs84ToGcj02(lon, lat)
                    // The converted latitude and longitude go into separate lat and lon
                    // parameters. Uri.encode escapes the address so spaces or reserved characters
                    // cannot split the query.
                    val amapUri =
                        "androidamap://viewMap?sourceApplication=FootPrint&lat=${amapLatGcj}&lon=${amapLonGcj}&poiname=${Uri.encode(addr)}&dev=0"
                    // setPackage limits resolution to that one app, so resolveActivity below
                    // returns null when the app is not installed.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(amapUri)).apply {
                        setPackage("com.autonavi.minimap")
                    }
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    } else {
                        // The fallback uses the original lat and lon, not the converted pair, e.g.
                        // geo:30.5,114.3?q=30.5,114.3 followed by the encoded address in
                        // parentheses.
                        val fallbackUri =
                            "geo:${lat},${lon}?q=${lat},${lon}(${Uri.encode(addr)})".toUri()
                        context.startActivity(Intent(Intent.ACTION_VIEW, fallbackUri))
                    }
                }
            }
            // No package is set here, and createChooser shows the system app picker on each tap
            // instead of opening a default handler directly.
            val openGeoMapChooser = remember(lat, lon, addr, context) {
                {
                    showMapAppSheetState.value = false
                    val encodedAddr = Uri.encode(addr)
                    val geoUri = "geo:${lat},${lon}?q=${lat},${lon}($encodedAddr)".toUri()
                    val intent = Intent(Intent.ACTION_VIEW, geoUri)
                    val chooser = Intent.createChooser(intent, "选择地图APP")
                    context.startActivity(chooser)
                }
            }
            val openTencentMap = remember(addr, lat, lon, context) {
                {
                    showMapAppSheetState.value = false
                    val encodedAddr = Uri.encode(addr)
                    // The coordinates go unconverted into the marker parameter, and the encoded
                    // address serves as both title and addr.
                    val tencentUri =
                        "qqmap://map/marker?marker=coord:$lat,$lon;title:$encodedAddr;addr:$encodedAddr&coord_type=1&referer=FootPrint"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tencentUri)).apply {
                        setPackage("com.tencent.map")
                    }
                    // Same pattern as Amap: launch the pinned Tencent intent if it resolves,
                    // otherwise a geo: URI that reuses encodedAddr.
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    } else {
                        val geoUri =
                            "geo:${lat},${lon}?q=${lat},${lon}($encodedAddr)".toUri()
                        context.startActivity(Intent(Intent.ACTION_VIEW, geoUri))
                    }
                }
            }
            val openBaiduMap = remember(lat, lon, addr, context) {
                {
                    showMapAppSheetState.value = false
                    // Baidu receives the raw lat and lon with coord_type=wgs84, and the encoded
                    // address fills both title and content.
                    val baiduUri =
                        "baidumap://map/marker?location=$lat,$lon&title=${Uri.encode(addr)}&content=${Uri.encode(addr)}&coord_type=wgs84&src=andr.example.footprint"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(baiduUri)).apply {
                        setPackage("com.baidu.BaiduMap")
                    }
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    } else {
                        val fallbackUri =
                            "geo:${lat},${lon}?q=${lat},${lon}(${Uri.encode(addr)})".toUri()
                        context.startActivity(Intent(Intent.ACTION_VIEW, fallbackUri))
                    }
                }
            }
            // Options appear top to bottom in call order, and each receives its remembered lambda
            // as the click action.
            MapAppOptionItem(
                "高德地图",
                themeConfig,
                openAmapRoute
            )
            MapAppOptionItem(
                "百度地图",
                themeConfig,
                openBaiduMap
            )
            MapAppOptionItem(
                "腾讯地图",
                themeConfig,
                openTencentMap
            )
            MapAppOptionItem(
                "Google地图 / 其它地图应用",
                themeConfig,
                openGeoMapChooser
            )
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
