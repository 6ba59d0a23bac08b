/*
 * Adapts Mapbox's style-loaded callback: runs onLoaded first, then sets loadedState true so
 * Compose readers see loading finish.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.runtime.MutableState
import com.mapbox.maps.Style

/**
 * StyleLoadedListener - 自定义样式加载监听器
 */
class StyleLoadedListener(
    val onLoaded: () -> Unit,
    val loadedState: MutableState<Boolean>
) : Style.OnStyleLoaded {
    override fun onStyleLoaded(it: Style) {
        onLoaded()
        loadedState.value = true
    }
}
