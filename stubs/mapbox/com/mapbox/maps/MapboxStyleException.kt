// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): thrown when
// a style call fails (a missing layer to insert below, a duplicate id).
package com.mapbox.maps

class MapboxStyleException(exceptionText: String) : RuntimeException(exceptionText)
