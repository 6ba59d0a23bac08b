package mapdata

/** Whether photo points are drawn, and their colour (ARGB). */
data class PhotoStyle(val showPhotos: Boolean, val color: Int) {
    val enabled: Boolean get() = showPhotos
    /** The Tencent photo renderer takes the colour as its style. */
    val style: Int get() = color
}
