package com.belsaren.android.footprint.map.core

import mapmodel.MapEngineType

// 无论传入什么名称，始终返回 TENCENT
fun MapEngineType.Companion.fromDisplayName(name: String): MapEngineType = MapEngineType.TENCENT

// 无论传入什么 id，始终返回 TENCENT
fun MapEngineType.Companion.fromId(id: Int): MapEngineType = MapEngineType.TENCENT
