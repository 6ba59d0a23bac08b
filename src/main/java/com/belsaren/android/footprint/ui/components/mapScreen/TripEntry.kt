package com.belsaren.android.footprint.ui.components.mapScreen

/** One row of a day's timeline: a move between places or a stay at one. */
sealed class TripEntry {
    /**
     * Distance, speeds and endpoints are stored as given; only durationSec is derived.
     */
    data class Move(
        val startSec: Long,
        val endSec: Long,
        val distanceM: Double,
        val fromLat: Double,
        val fromLng: Double,
        val toLat: Double,
        val toLng: Double,
        val pointCount: Int,
        val avgSpeedKmh: Double,
        val maxSpeedKmh: Double,
        var fromAddress: String = "",
        var toAddress: String = "",
        /** 交通方式 */
        var transportMode: TransportMode = TransportMode.UNKNOWN,
        /** 最大间隔秒数 */
        val maxGapSec: Long = 0L,
        /** 位移（米） */
        val displacementM: Double = 0.0,
        /** 低精度点占比 */
        val badAccRatio: Double = 0.0,
        /** 最大海拔（米） */
        val maxAltitudeM: Double = 0.0
    ) : TripEntry() {
        /**
         * Example: startSec 100 and endSec 400 give 300; negative if endSec precedes startSec.
         */
        val durationSec: Long get() = endSec - startSec
    }

    /**
     * Trip entry holding one stay point rather than a move.
     */
    data class Stay(
        val point: StayPoint
    ) : TripEntry()
}
