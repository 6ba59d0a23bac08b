package com.belsaren.android.footprint.ui.components.trackOverview

/**
 * The sky effects of the pixel globe (runGlobeSkyEffects spawns them, drawStarMap draws them): a
 * white meteor, a red-orange fireball, and a plane crossing the globe from right to left.
 */
enum class EffectType { METEOR, FIREBALL, PLANE }
