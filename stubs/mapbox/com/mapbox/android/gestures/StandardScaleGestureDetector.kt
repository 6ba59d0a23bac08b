// Stand-in for the Mapbox gestures library (com.mapbox.android.gestures, part of the Maps SDK, not
// served): the detector handed to scale listeners.
package com.mapbox.android.gestures

import android.content.Context

class StandardScaleGestureDetector(val context: Context)
