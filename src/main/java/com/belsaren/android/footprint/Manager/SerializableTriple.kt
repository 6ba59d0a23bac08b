/*
 * Serializable holder of three Int values in declaration order.
 */
package com.belsaren.android.footprint.Manager

import kotlinx.serialization.Serializable

@Serializable
data class SerializableTriple(
    val first: Int,
    val second: Int,
    val third: Int
)
