package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.properties.generated.ProjectionName
import com.mapbox.maps.extension.style.projection.generated.projection
import com.mapbox.maps.extension.style.projection.generated.setProjection
import com.mapbox.maps.extension.localization.localizeLabels
import com.mapbox.maps.extension.style.expressions.generated.Expression
import java.util.Locale
import mapstyle.MapStyleConfig
import app.prefs.PrefsStore

suspend fun loadMapStyle(
    mapStyleConfig: MapStyleConfig,
    mapboxMap: MutableState<MapboxMap?>,
    isStyleLoaded: MutableState<Boolean>,
    terrainUpdater: TerrainController,
    projectionType: String,
    onMapStyleLoaded: () -> Unit,
    styleLoadVersion: MutableState<Int>,
) {
    // Without a map nothing loads, and the loaded flag and version stay as they are.
    val map = mapboxMap.value ?: return

    // Style types with no entry in MapboxStyles.styles fall back to one fixed style URI.
    val styleUri = MapboxStyles.styles[mapStyleConfig.type]
        ?: "mapbox://styles/example-user/example-style"
    // Cleared before the asynchronous load so observers don't treat the old style as ready. It
    // becomes true only at the end of the load callback.
    isStyleLoaded.value = false
    map.loadStyle(styleUri) { style ->
        terrainUpdater.reset(style)
        // Terrain is reset for the new style, then reapplied at the current camera pitch.
        terrainUpdater.invoke(style, map.cameraState.pitch)

        // Any projection other than "globe" gets the flat (mercator) projection. applyProjectionType makes the
        // same choice.
        val swatch = if (projectionType == "globe") {
            projection(ProjectionName.GLOBE)
        } else {
            projection(ProjectionName.MERCATOR)
        }
        style.setProjection(swatch)

        setupMapStyle(mapStyleConfig, style)

        // Unknown or missing codes fall back to the device locale.
        val localeLanguage = when (PrefsStore.sharedInstance.languageCode) {
            "de" -> Locale.GERMAN
            "fr" -> Locale.FRENCH
            "ja" -> Locale.JAPANESE
            "zh" -> Locale.CHINESE
            "zh-TW" -> Locale.TRADITIONAL_CHINESE
            "es" -> Locale("es")
            "hi" -> Locale("hi")
            "ru" -> Locale("ru")
            "en" -> Locale.ENGLISH
            else -> Locale.getDefault()
        }
        // The Standard style does not support client-side runtime localization (localizeLabels
        // throws for it), so its labels are left as they are and the load still completes.
        if (style.getStyleURI() != "mapbox://styles/mapbox/standard") {
            // Rewrites every symbol layer's text-field to the locale's name field (streets v7/v8).
            try {
                style.localizeLabels(localeLanguage)
            } catch (e: Exception) {
                MapboxLogger.logW("Localization", "Locale: ${localeLanguage} is not supported: ${e.message}")
            }
        }
        run {
            for (layerInfo in style.styleLayers) {
                val layerId = layerInfo.id
                if (layerId.contains("admin-0") || layerId.contains("admin-1")) {
                    try {
                        // Builds a "match" expression for admin boundary layers; the result is not applied.
                        Expression.ExpressionBuilder("match").apply {
                            literal("US")
                        }.build()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // onMapStyleLoaded runs before the flag flips. The version grows by one on every
            // finished load.
            onMapStyleLoaded()
            isStyleLoaded.value = true
            styleLoadVersion.value++
        }
    }
}
