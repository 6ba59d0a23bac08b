/*
 * Casts each reported value to EdgeInsets, then flags the owner's insets as changed.
 */
package app.core

import com.mapbox.maps.EdgeInsets

class InsetsListener(val owner: Dimens) {
    fun onInsetsChanged(value: Any?) {
        val insets = value as EdgeInsets
        owner.insetsChanged = true
    }
}
