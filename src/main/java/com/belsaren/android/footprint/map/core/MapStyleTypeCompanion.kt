/*
 * Maps a style id to the matching MapStyleType, and falls back to NORMAL when no entry has that
 * id.
 */
package com.belsaren.android.footprint.map.core

import map.MapStyleType

fun MapStyleType.Companion.fromId(id: Int): MapStyleType =
    MapStyleType.entries.find { it.styleId == id } ?: MapStyleType.NORMAL
