/*
 * Derives a city record's display name from its fields in a fixed fallback order.
 */
@file:JvmName("CityDataRealmModelKt")

package com.belsaren.android.footprint.model

/**
 * 扩展属性：获取显示用的城市名
 * 注意：直接使用 city, nation, province 字段
 */
val CityDataRealmModel.displayCityName: String
    get() = when {
        city.isNotEmpty() -> city
        // A nation of 中国 or China, in any case, falls through to province.
        nation.isNotEmpty() && !nation.equals("中国", ignoreCase = true) && !nation.equals("China", ignoreCase = true) -> nation
        province.isNotEmpty() -> province
        else -> ""
    }
