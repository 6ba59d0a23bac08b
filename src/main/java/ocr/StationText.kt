package ocr

/** Station names as they appear in recognised ticket text. */
object StationText {
    private val stationName = Regex("[\\u4e00-\\u9fa5]+站")

    /**
     * The station name in a recognised line: the first run of Chinese characters ending in 站
     * ("北京南站 Beijingnan" gives "北京南站"); a line without one is returned trimmed.
     */
    fun clean(text: String): String {
        val compact = text.replace(Regex("\\s+"), "")
        return stationName.find(compact)?.value ?: text.trim()
    }
}
