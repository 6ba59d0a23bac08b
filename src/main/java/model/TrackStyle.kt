package model

/**
 * How a track line is drawn: one colour (hex string such as "0xFFFF0000" or "#FF0000"), a width in
 * dp and an opacity 0..1. The engines read these under several names (hexColor, colorHex,
 * colorString; lineWidth; alpha, colorAlpha); palette maps a recorder track's colour name to a hex
 * colour.
 */
data class TrackStyle(
    val color: String,
    val width: Double,
    val opacity: Double,
    val palette: Map<String, String> = emptyMap()
) {
    val hexColor: String get() = color
    val colorHex: String get() = color
    val colorString: String get() = color
    val lineWidth: Double get() = width
    val alpha: Double get() = opacity
    val colorAlpha: Double get() = opacity
}
