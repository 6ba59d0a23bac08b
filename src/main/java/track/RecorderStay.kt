package track

/**
 * One stay of the day's timeline as a map marker. kind: 1 first stay of the day, 2 last, 0 any other
 * (MarkerIconFactory's marker type); label is the address, subtitle the place name.
 */
data class RecorderStay(
    val latitude: Double,
    val longitude: Double,
    val label: String,
    val subtitle: String,
    val kind: Int
)
