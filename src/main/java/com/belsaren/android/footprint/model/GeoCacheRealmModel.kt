package com.belsaren.android.footprint.model

// 简易逻辑：优先返回非空字段
fun GeoCacheRealmModel.getDisplayCityName(): String {
    // 1. 优先具体地级市/区/县 (city)
    if (city.isNotEmpty()) return city

    // 2. 次选国家 (nation)，但排除过于宽泛的 "中国" 或 "China"
    if (nation.isNotEmpty() && !nation.equals("中国", ignoreCase = true) && !nation.equals("China", ignoreCase = true)) {
        // Domestic records without a city fall through to province. Foreign ones show the country.
        return nation
    }

    // 3. 最后选省份 (province)
    if (province.isNotEmpty()) return province

    // 都没有的容错
    return ""
}
