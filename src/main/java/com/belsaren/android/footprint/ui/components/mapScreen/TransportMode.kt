package com.belsaren.android.footprint.ui.components.mapScreen

enum class TransportMode {
    UNKNOWN, SUBWAY, PLANE, TRAIN, TRAIN_REGULAR, DRIVING, CYCLING, WALKING,
    // 仅由用户手动选择（classify 不返回），序号接在后面，已存的序号不变
    BUS, BOAT;

    companion object {
        /**
         * Классификация вида транспорта по ключевым статистическим признакам трека.
         */
        fun classify(
            avgSpeedKmh: Double,
            maxSpeedKmh: Double,
            pointCount: Int,
            maxGapSec: Long = 0L,
            durationSec: Long = 0L,
            displacementM: Double = 0.0,
            badAccRatio: Double = 0.0,
            maxAltitudeM: Double = 0.0,
            /** Доля точек с высокой скоростью. */
            highSpeedRatio: Double = 0.0,
        ): TransportMode {
            if (pointCount < 2) return UNKNOWN
            // Rejects averages outside 0..1200 km/h before any rule runs.
            if (avgSpeedKmh < 0 || avgSpeedKmh > 1200) return UNKNOWN

            // Вспомогательные для подкатегорий (по числу точек, длине и длительности)
            val hasEnoughForPlane = pointCount >= 8 && durationSec >= 120 && displacementM >= 5000.0
            val hasEnoughForTrain = pointCount >= 6 && durationSec >= 120 && displacementM >= 3000.0
            val trusted = pointCount >= 5

            // Средняя скорость по смещению — для определения метро
            val overallSpeedKmh = if (durationSec > 0)
                (displacementM / 1000.0) / (durationSec / 3600.0)
            else 0.0

            // Метро: много точек с плохой точностью, длинные разрывы сигнала
            // и скорость по смещению 10..90 км/ч.
            if (pointCount >= 6 && durationSec >= 180 && displacementM >= 1500.0
                && badAccRatio >= 0.35 && maxGapSec >= 120 && overallSpeedKmh in 10.0..90.0
            ) {
                // Tested before the outlier guard, so noisy speeds do not block it; e.g. 6000 m in
                // 600 s gives 36 km/h.
                return SUBWAY
            }

            // Защита от выбросов: средняя скорость заметно выше максимальной — данные недостоверны.
            if (maxSpeedKmh >= 3.0 && avgSpeedKmh > 1.5 * maxSpeedKmh) return UNKNOWN

            // Велосипед: maxSpeed > 20, либо avg ≥ 3.5 и
            // (max ≥ 8.5 при ≥ 30% быстрых точек или max ≥ 10 при ≥ 20%).
            val cyclingCandidate = trusted && (
                    (maxSpeedKmh > 20.0) ||
                    (avgSpeedKmh >= 3.5 &&
                            ((maxSpeedKmh >= 8.5 && highSpeedRatio >= 0.30) ||
                             (maxSpeedKmh >= 10.0 && highSpeedRatio >= 0.20)))
                    )

            // Plane rules run before train rules, so a long track averaging 400+ km/h returns
            // PLANE, not TRAIN.
            if (hasEnoughForPlane) {
                // Самолёт: высота > 4000 м, max > 500 или avg ≥ 400.
                if (maxAltitudeM > 4000 || maxSpeedKmh > 500 || avgSpeedKmh >= 400.0) return PLANE
            }
            if (hasEnoughForTrain) {
                if (avgSpeedKmh >= 120 || (avgSpeedKmh >= 25 && maxSpeedKmh > 250)) return TRAIN

                // TRAIN_REGULAR: avg 60..120 с пиками > 160, иначе DRIVING.
                if (avgSpeedKmh >= 60) {
                    if (maxSpeedKmh > 160) return TRAIN_REGULAR
                    // Train-sized tracks averaging 60..120 km/h end here and never reach the later
                    // cycling checks.
                    return DRIVING
                }
            }
            if (trusted) {
                if (avgSpeedKmh >= 60) return DRIVING
                if (avgSpeedKmh >= 25) return DRIVING
                if (avgSpeedKmh >= 7) {
                    // max > 45 при avg ≥ 7 — считаем автомобилем, а не велосипедом.
                    if (maxSpeedKmh > 45) return DRIVING
                    return CYCLING
                }
            }
            // Reached only by trusted tracks averaging under 7 km/h, or by untrusted ones;
            // cyclingCandidate is false below five points.
            if (cyclingCandidate) return CYCLING
            // Default for anything unmatched, including two-to-four-point tracks that pass the
            // outlier guard.
            return WALKING
        }
    }
}
