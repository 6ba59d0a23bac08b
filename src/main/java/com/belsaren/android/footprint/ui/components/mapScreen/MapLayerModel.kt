package com.belsaren.android.footprint.ui.components.mapScreen

/** The period the custom time range steps by (TimeModeSegmentView): day, month, year or a free range. */
enum class MapLayerModel { DAY, MONTH, YEAR, CUSTOM }
