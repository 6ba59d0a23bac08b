// Stand-in for the Mapbox Maps SDK v11 localization extension (not served): points the text of
// the style's symbol layers at the name field of a locale.
package com.mapbox.maps.extension.localization

import com.mapbox.bindgen.Value
import com.mapbox.maps.Style
import java.util.Locale

/** Sets text-field of each symbol layer (of [layerIds] if given) to the [locale]'s name, falling back to "name". */
fun Style.localizeLabels(locale: Locale, layerIds: List<String>? = null) {
    val field = when {
        locale.language != "zh" -> "name_${locale.language}"
        locale.script == "Hant" || locale.country == "TW" || locale.country == "HK" -> "name_zh-Hant"
        else -> "name_zh-Hans"
    }
    val text = Value(
        listOf(
            Value("coalesce"),
            Value(listOf(Value("get"), Value(field))),
            Value(listOf(Value("get"), Value("name"))),
        )
    )
    styleLayers.filter { it.type == "symbol" && (layerIds == null || it.id in layerIds) }
        .forEach { setStyleLayerProperty(it.id, "text-field", text) }
}
