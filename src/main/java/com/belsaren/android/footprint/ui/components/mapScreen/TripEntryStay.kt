package com.belsaren.android.footprint.ui.components.mapScreen

/**
 * Trip entry holding one stay point rather than a move.
 */
data class TripEntryStay(
    val point: StayPoint
) : TripEntry()
