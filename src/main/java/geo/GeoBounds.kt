package geo

/** A visible map region in WGS-84, given by its south-west and north-east corners. */
data class GeoBounds(val southWest: TrackPoint, val northEast: TrackPoint)
