/*
 * Turns 3D terrain on or off from the camera pitch. Each invoke first makes sure a raster DEM
 * source is present in the style. It then enables terrain for any positive pitch and disables it
 * at zero or below, using isTerrainEnabled to skip calls that would change nothing. reset clears
 * both the flag and the terrain unconditionally.
 */
package com.belsaren.android.footprint.map.mapbox

import com.mapbox.bindgen.Value
import com.mapbox.maps.MapboxStyleException
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.rasterDemSource
import com.mapbox.maps.extension.style.sources.getSource

class TerrainController {
    /**
     * This flag tracks only what this controller last set, and is never read back from the style.
     */
    var isTerrainEnabled = false

    fun invoke(style: Style, pitch: Double) {
        ensureDem(style)

        // For example, pitch 30 with terrain off enables it, pitch 0 with terrain on disables it,
        // and pitch 0 with terrain off does nothing.
        when {
            pitch > 0.0 -> if (!isTerrainEnabled) enable(style)
            isTerrainEnabled -> disable(style)
        }
    }

    private fun ensureDem(style: Style) {
        val sourceId = "mapbox-dem"
        val existing = style.getSource(sourceId)
        // A source with this id that is already present is reused, so repeated invokes add it only
        // once per style.
        if (existing != null) return

        val dem = rasterDemSource(sourceId) {
            url("mapbox://mapbox.mapbox-terrain-dem-v1")
            tileSize(514L)
            maxzoom(14L)
        }
        style.addSource(dem)
    }

    private fun enable(style: Style) {
        val properties = HashMap<String, Value>()

        val terrainMap = HashMap<String, Value>()
        terrainMap["source"] = Value("mapbox-dem")
        for ((key, value) in properties) {
            terrainMap[key] = value
        }
        val terrainValue = Value(terrainMap)

        val res = style.setStyleTerrain(terrainValue).error
        // A failed set throws before the flag is updated, so the flag stays false and the next
        // positive-pitch invoke tries again.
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

    /**
     * Unlike disable, this clears terrain even when the flag already reads false.
     */
    fun reset(style: Style) {
        isTerrainEnabled = false
        val nullVal = Value.nullValue()
        style.setStyleTerrain(nullVal)
    }
}
