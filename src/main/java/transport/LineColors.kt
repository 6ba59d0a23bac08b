package transport

import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode

/** Line colour of a move by its transport mode (hex strings, as android.graphics.Color.parseColor reads them). */
object LineColors {
    private val byMode = mapOf(
        TransportMode.WALKING to "#4CAF50",
        TransportMode.CYCLING to "#00BCD4",
        TransportMode.DRIVING to "#FF9800",
        TransportMode.SUBWAY to "#9C27B0",
        TransportMode.TRAIN to "#3F51B5",
        TransportMode.TRAIN_REGULAR to "#2196F3",
        TransportMode.PLANE to "#E91E63"
    )

    /** The mode's colour, or [fallback] for UNKNOWN. */
    fun colorFor(mode: TransportMode, fallback: String): String = byMode[mode] ?: fallback

    /** Line colour of a recorder track: its mode's colour, else the track style's colour. */
    fun lineColorFor(moveMode: TransportMode, fallback: String): String = colorFor(moveMode, fallback)

    /** A palette entry for colorName wins; else the colour of the transport mode of that name; else grey. */
    fun resolveColor(colorName: String, palette: Map<String, String>): String =
        palette[colorName]
            ?: TransportMode.entries.firstOrNull { it.name == colorName }?.let { byMode[it] }
            ?: "#9E9E9E"
}
