package com.belsaren.android.footprint.map.tencent

/**
 * Parses "0x"/"#" hex into an ARGB int; 8 digits keep their own alpha and ignore the alpha
 * argument, 6 digits take alpha from it, e.g. 0.5 and "#00FF00" give 0x7F00FF00.
 */
fun argbColor(alpha: Double, hexString: String): Int {
    val c = hexString.removePrefix("0x").removePrefix("#")
    val a = (alpha * 255).toInt().coerceIn(0, 255)
    return try {
        when {
            // An 8-digit value can exceed Int range, so it is parsed as Long and narrowed, keeping
            // the same 32 bits.
            c.length == 8 -> c.toLong(16).toInt()
            // Any other length, or invalid hex caught below, falls back to red with the requested
            // alpha.
            c.length == 6 -> (a shl 24) or c.toLong(16).toInt()
            else -> (a shl 24) or 0xFF0000
        }
    } catch (e: Exception) {
        (a shl 24) or 0xFF0000
    }
}
