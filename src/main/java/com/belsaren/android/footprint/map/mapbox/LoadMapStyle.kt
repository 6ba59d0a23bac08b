package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import colorselect.ColorSelectLambda
import colorswatch.ColorSwatch
import swatchcolors.SwatchColors
import com.mapbox.bindgen.Value
import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.StylePropertyValueKind
import expression.ExpressionBuilder
import expressionbuilder.OperatorExpressionBuilder
import java.util.Locale
import localization.LocalizationLanguages
import localization.LocalizationPlugin
import mapstyle.MapStyleConfig
import app.prefs.PrefsStore

suspend fun loadMapStyle(
    mapStyleConfig: MapStyleConfig,
    mapboxMap: MutableState<MapboxMap?>,
    isStyleLoaded: MutableState<Boolean>,
    terrainUpdater: TerrainUpdater,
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

        // Any projection other than "globe" gets the flat swatch. applyProjectionType makes the
        // same choice.
        val swatch = if (projectionType == "globe") {
            ColorSwatch(SwatchColors.globe)
        } else {
            ColorSwatch(SwatchColors.flat)
        }
        ColorSelectLambda.applyColorSwatch(style, swatch)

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
        // Throwing here ends the callback for the Standard style, so the loaded flag, version and
        // onMapStyleLoaded are never reached for it.
        if (style.getStyleURI() == "mapbox://styles/mapbox/standard") {
            throw RuntimeException(
                "Mapbox Standard style does not support client-side runtime localization. Consider using Mapbox internationalization capability instead: https://www.mapbox.com/blog/maps-internationalization-34-languages"
            )
        } else {
            val localizer = LocalizationPlugin.nameRewriter
            // For example, Locale.GERMAN gives "name_de". Only languages listed for streets v7 or
            // v8 get their symbol layers rewritten.
            val generalNameField = "name_${localeLanguage.language}"
            if (LocalizationLanguages.v7Languages.contains(generalNameField) || LocalizationLanguages.v8Languages.contains(generalNameField)) {
                for (layerInfo in style.styleLayers) {
                    val layerId: String = layerInfo.id
                    if (layerInfo.type == "symbol") {
                        val textField = style.getStyleLayerProperty(layerId, "text-field")
                        // Only text fields that hold an expression are rewritten. Literal values
                        // are left as they are.
                        if (textField.kind == StylePropertyValueKind.EXPRESSION) {
                            val expressionAsJson = textField.value.toJson()
                            val sourceId = style.getStyleLayerProperty(layerId, "source").value.contents as? String ?: ""
                            val sourceType = style.getStyleSourceProperty(sourceId, "type").value.contents
                            // Only vector sources are asked for a tileset URL. Every other source
                            // ends up on the general name field.
                            val sourceUrl = if (sourceType == "vector") {
                                style.getStyleSourceProperty(sourceId, "url").value.contents as? String
                            } else {
                                null
                            }
                            // Streets v8 splits Chinese by script. Taiwan or the Hant script picks
                            // name_zh-Hant, and every other zh locale picks name_zh-Hans.
                            val specificNameField = if (sourceUrl?.contains("mapbox.mapbox-streets-v8") == true) {
                                if (localeLanguage.language.startsWith("zh")) {
                                    if ((localeLanguage == Locale.TAIWAN) or (localeLanguage?.script == "Hant")) {
                                        "name_zh-Hant"
                                    } else {
                                        "name_zh-Hans"
                                    }
                                } else {
                                    val nameField = "name_${localeLanguage.language}"
                                    if (LocalizationLanguages.v8Languages.contains(nameField)) {
                                        nameField
                                    } else {
                                        // An unsupported language is logged, and the layer keeps
                                        // the general name field.
                                        MapboxLogger.logW("Localization", "Language ${localeLanguage.getDisplayLanguage()} is not supported in the current style")
                                        generalNameField
                                    }
                                }
                            } else if (sourceUrl?.contains("mapbox.mapbox-streets-v7") == true) {
                                if (!localeLanguage.language.startsWith("zh")) {
                                    val nameField = "name_${localeLanguage.language}"
                                    if (LocalizationLanguages.v7Languages.contains(nameField)) {
                                        nameField
                                    } else {
                                        MapboxLogger.logW("Localization", "Language ${localeLanguage.getDisplayLanguage()} is not supported in the current style")
                                        generalNameField
                                    }
                                } else {
                                    // On v7, simplified Chinese or the Hans script gives
                                    // name_zh-Hans. Every other Chinese locale gives name_zh.
                                    if (!(localeLanguage == Locale.SIMPLIFIED_CHINESE || localeLanguage?.script == "Hans")) {
                                        "name_zh"
                                    } else {
                                        "name_zh-Hans"
                                    }
                                }
                            } else {
                                generalNameField
                            }
                            val adaptedLocalizedExpression = ExpressionBuilder.getField(specificNameField).toJson()
                            val localizedRewriter = localizer.rewrite(expressionAsJson, adaptedLocalizedExpression)
                            // The fallback rewrite runs on the output of the first rewrite, so the
                            // two must stay in this order.
                            val localizedExpressionAsJson = LocalizationPlugin.fallbackRewriter.rewrite(localizedRewriter, adaptedLocalizedExpression)
                            val result = Value.fromJson(localizedExpressionAsJson)
                            // If the JSON fails to parse, the layer's text field stays unchanged
                            // and only a warning is logged.
                            val expressionAsValue: Value? = result.value
                            expressionAsValue?.let {
                                style.setStyleLayerProperty(layerId, "text-field", it)
                            } ?: MapboxLogger.logW("LocalizationPluginImpl", "An error ${result.error} occurred when converting $localizedExpressionAsJson to a Value!")
                        }
                    }
                }
            } else {
                MapboxLogger.logW("LocalizationPluginImpl", "Locale: ${localeLanguage} is not supported.")
            }
            for (layerInfo in style.styleLayers) {
                val layerId = layerInfo.id
                if (layerId.contains("admin-0") || layerId.contains("admin-1")) {
                    try {
                        // Builds a "match" expression for admin boundary layers; the result is not applied.
                        OperatorExpressionBuilder("match").apply {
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
