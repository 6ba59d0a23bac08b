package com.belsaren.android.footprint.map.mapbox

import B1.a_2
import H1.c_2
import com.mapbox.bindgen.Value
import com.mapbox.maps.MapboxStyleException
import com.mapbox.maps.Style
import app.browser.C_2

class TerrainController {
    var isTerrainEnabled = false

    fun invoke(style: Style, pitch: Double) {
        ensureDem(style)

        // Positive pitch always takes the first branch, even when terrain is already on, so
        // disable runs only at pitch <= 0.
        when {
            pitch > 0.0 -> if (!isTerrainEnabled) enable(style)
            isTerrainEnabled -> disable(style)
        }
    }

    private fun ensureDem(style: Style) {
        val sourceId = "mapbox-dem"
        val existing = C_2.a(sourceId, style)
        // An existing source with this id means nothing is added, so repeated calls add no
        // duplicate.
        if (existing != null) return

        val properties = hashMapOf(
            "url" to a_2("url", c_2.a("mapbox://mapbox.mapbox-terrain-dem-v1")),
            "tileSize" to a_2("tileSize", c_2.a(514L)),
            "maxzoom" to a_2("maxzoom", c_2.a(14L))
        )

        val dem: E1.e_2 = F1.e_2(sourceId, 3)
        dem.d().putAll(properties)
        dem.f().putAll(hashMapOf())
        dem.b(style)
    }

    private fun enable(style: Style) {
        val properties = HashMap<String, a_2>()

        val terrainMap = HashMap<String, Value>()
        terrainMap["source"] = Value("mapbox-dem")
        // properties is empty, so the terrain holds only the source key.
        for ((key, value) in properties) {
            terrainMap[key] = value.c
        }
        val terrainValue = Value(terrainMap)

        val res = style.setStyleTerrain(terrainValue).error
        // On error the flag stays false, so the next positive pitch retries.
        if (res != null) {
            throw MapboxStyleException("Set terrain failed: $res")
        }

        isTerrainEnabled = true
    }

    private fun disable(style: Style) {
        val nullVal = Value.nullValue()
        style.setStyleTerrain(nullVal)
        isTerrainEnabled = false
    }

    fun reset(style: Style) {
        isTerrainEnabled = false
        val nullVal = Value.nullValue()
        style.setStyleTerrain(nullVal)
    }
}
