/*
 * Companion functions hand out the predefined ThemeConfig.DARK and ThemeConfig.LIGHT values used
 * for dark and light map styling.
 */
package com.belsaren.android.footprint.ui.theme

import theme.ThemeConfig

/**
 * 地图深色/浅色主题配置
 */
class MapThemeConfig {

    companion object {

        /**
         * 获取深色主题配置
         */
        fun getDarkTheme(): ThemeConfig = ThemeConfig.DARK

        /**
         * 获取浅色主题配置
         */
        fun getLightTheme(): ThemeConfig = ThemeConfig.LIGHT
    }
}
