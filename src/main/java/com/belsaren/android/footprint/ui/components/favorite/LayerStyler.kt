/*
 * Styles Mapbox DSL layers in one blue color, chosen by mode. A fill layer gets 0.2 opacity, and a
 * line layer gets width 2.0 at full opacity. Each setter calls the next, so one invoke sets every
 * property for its layer kind.
 */
package com.belsaren.android.footprint.ui.components.favorite

import android.graphics.Color
import com.mapbox.maps.extension.style.layers.generated.FillLayerDsl
import com.mapbox.maps.extension.style.layers.generated.LineLayerDsl

// mode 0 styles a fill layer, any other mode a line layer
class LayerStyler(val mode: Int) : Function1<Any, Unit> {

    /**
     * The layer is cast to the type that mode implies, so a line layer with mode 0, or a fill
     * layer with any other mode, throws ClassCastException.
     */
    override fun invoke(layer: Any) {
        when (mode) {
            0 -> setFillColor(layer as FillLayerDsl)
            else -> setLineColor(layer as LineLayerDsl)
        }
    }

    private fun setFillColor(layer: FillLayerDsl) {
        layer.fillColor(Color.parseColor("#0091FF"))
        setFillOpacity(layer)
    }

    private fun setFillOpacity(layer: FillLayerDsl) {
        layer.fillOpacity(0.2)
    }

    private fun setLineColor(layer: LineLayerDsl) {
        layer.lineColor(Color.parseColor("#0091FF"))
        setLineWidth(layer)
    }

    private fun setLineWidth(layer: LineLayerDsl) {
        layer.lineWidth(2.0)
        setLineOpacity(layer)
    }

    private fun setLineOpacity(layer: LineLayerDsl) {
        layer.lineOpacity(1.0)
    }
}
