package com.belsaren.android.footprint.ui.components

/**
 * 默认的内容类型提供者
 * @param item 项目数据
 * @return null表示默认类型
 */
private fun NullContentType(item: Int) : Any? = null
