package track

import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode
import geo.TrackPoint

/** One move of the day's timeline as drawn on the map: its points and its transport mode. */
data class RecorderTrack(
    val id: String,
    val pathPoints: List<TrackPoint>,
    val transportMode: TransportMode
) {
    val points: List<TrackPoint> get() = pathPoints
    val moveMode: TransportMode get() = transportMode
    /** The palette key of this track's colour: the transport mode's name. */
    val colorName: String get() = transportMode.name
}
