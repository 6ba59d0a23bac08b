/*
 * Declares an empty class whose only member is an empty companion object.
 */
package com.belsaren.android.footprint.utils.gpx

class Gcj02GpxStrategy {
    companion object
}
