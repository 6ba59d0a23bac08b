// Stand-in for the Mapbox gestures library (com.mapbox.android.gestures, part of the Maps SDK, not
// served): the detector handed to move listeners while the map is dragged.
package com.mapbox.android.gestures

import android.content.Context

class MoveGestureDetector(val context: Context)
