/*
 * Groups stay points, date text and distance, altitude and hour totals into one value with
 * field-wise equality and copy.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import kotlinx.datetime.LocalDate

data class ShareDataBundle(
    val points: List<StayPoint>,
    val dateText: String,
    val totalDistance: Double,
    val maxAltitude: Double,
    val totalHours: Double,
    val stayPoints: List<StayPoint>,
    val selectedDate: LocalDate
)
