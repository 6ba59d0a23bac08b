/*
 * Serializable holder that pairs a Long with a Double value.
 */
package com.belsaren.android.footprint.Manager

import kotlinx.serialization.Serializable

@Serializable
data class SerializablePair(
    val first: Long,
    val second: Double
)
