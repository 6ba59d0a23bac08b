package com.belsaren.android.footprint.ui.components

/**
 * 项目键提供者
 * @param key 根据项目数据生成键的函数
 * @param items 项目列表
 * @param index 项目索引
 * @return 项目的唯一标识符
 */
private fun ItemKeyLookup(key: (Int) -> Any, items: List<Int>, index: Int) : Any = key(items[index])
