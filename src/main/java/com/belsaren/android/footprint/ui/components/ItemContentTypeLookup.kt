package com.belsaren.android.footprint.ui.components

/**
 * 项目内容类型提供者
 * @param contentType 根据项目数据生成内容类型的函数
 * @param items 项目列表
 * @param index 项目索引
 * @return 项目的内容类型
 */
private fun ItemContentTypeLookup(contentType: (Int) -> Any?, items: List<Int>, index: Int) : Any? = contentType(items[index])
