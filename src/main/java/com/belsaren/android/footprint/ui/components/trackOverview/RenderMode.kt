package com.belsaren.android.footprint.ui.components.trackOverview

/** How RegionOutlineGlobeView draws the earth: country outlines only, or the textured globe under them. */
enum class RenderMode { OUTLINE, REALISTIC }
