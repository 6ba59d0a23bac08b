/*
 * Serializable record of a saved place with coordinates and an integer radius, defaulting to a
 * random UUID id and the current time.
 */
package com.belsaren.android.footprint.model

import kotlinx.serialization.Serializable

@Serializable
data class FavoritePlace(
    val id: String = java.util.UUID.randomUUID().toString(),
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val radius: Int,
    val createTime: Long = System.currentTimeMillis(),
)
