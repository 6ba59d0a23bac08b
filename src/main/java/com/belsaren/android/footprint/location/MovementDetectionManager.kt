/*
 * Holds only a settable nullable context and an empty companion object.
 */
package com.belsaren.android.footprint.location

import android.content.Context

class MovementDetectionManager() {
    var context: Context? = null

    companion object
}
