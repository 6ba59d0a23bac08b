/*
 * Holds a log read's returned lines, total line count, byte size and truncation flag.
 */
package com.belsaren.android.footprint.Manager

data class LogReadResult(
    val lines: List<String> = emptyList(),
    val totalLines: Int = 0,
    val fileSizeBytes: Long = 0,
    val isTruncated: Boolean = false
)
