/*
 * Holds the app's colours and picks a dark or light ThemeConfig from a process-wide Compose state
 * that holds the map display type. MapDisplayTypeState and AppTheme.updateMapDisplayType write
 * mapDisplayTypeState. ThemeProvider.current reads it through isDarkDisplayType, and because that
 * read happens during composition, a change of type recomposes every reader. The many getters,
 * functions and typealiases are other names for the same few values. Every Material wrapper ends
 * in the top-level AppTheme function, which builds its colour scheme without looking at the map
 * display type.
 */
package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import android.os.Build

/**
 * 应用主题：界面颜色、当前主题配置（随地图显示类型变暗/变亮）与 Material 主题包装。
 * 一处声明，调用方以 theme.ThemeConfig / theme.ThemeColors / theme.ThemeProvider /
 * theme.AppTheme / theme.MapDisplayTypeState 引用（AppTheme.ThemeConfig 等嵌套写法指向同一类型）。
 */
object AppTheme {

    /** 当前主题下界面读取的颜色 */
    class ThemeConfig(
        val isDark: Boolean,
        val textColor: Color,
        val secondaryTextColor: Color,
        val backgroundColor: Color,
        val surface: Color,
        val darkSurface: Color,
        val accentColor: Color,
        val selectedColor: Color,
        val unselectedColor: Color,
        val buttonTextColor: Color,
        val shadowColor: Color,
        val outline: Color,
        val barBackground: Color,
        val bubble: Color,
        val accentDeep: Color,
    ) {
        // 调用方使用的其他名称
        val isDarkTheme: Boolean get() = isDark
        /**
         * These aliases store nothing; each one reads a constructor field on every access.
         */
        val isLightTheme: Boolean get() = !isDark
        val background: Color get() = backgroundColor
        val surfaceColor: Color get() = surface
        val cardBackground: Color get() = surface
        val cardBackgroundColor: Color get() = surface
        val panelColor: Color get() = backgroundColor
        val buttonBackground: Color get() = surface
        val accent: Color get() = accentColor
        val primary: Color get() = accentColor
        val color: Color get() = accentColor
        val selected: Color get() = selectedColor
        val handleColor: Color get() = secondaryTextColor
        val textPrimary: Color get() = textColor
        val primaryText: Color get() = textColor
        val primaryTextColor: Color get() = textColor
        val text: Color get() = textColor
        val content: Color get() = textColor
        val contentColor: Color get() = textColor
        val foregroundColor: Color get() = textColor
        val onSurface: Color get() = textColor
        val secondaryText: Color get() = secondaryTextColor
        val textSecondary: Color get() = secondaryTextColor
        val shadow: Color get() = shadowColor

        /**
         * ThemeConfig is not a data class, so equality is by identity; ThemeProvider always
         * returns one of these two instances.
         */
        companion object {
            val DARK = ThemeConfig(
                isDark = true,
                textColor = Color.White,
                secondaryTextColor = Color(0xFFB3B3B3),
                backgroundColor = Color(0xFF1C1C1E),
                surface = Color(0xFF2C2C2E),
                darkSurface = Color(0xFF1C1C1E),
                accentColor = ThemeColors.accent,
                selectedColor = ThemeColors.accent,
                unselectedColor = Color(0xFF8E8E93),
                buttonTextColor = Color.White,
                shadowColor = Color.Black.copy(alpha = 0.5f),
                outline = Color.White.copy(alpha = 0.12f),
                barBackground = Color(0xFF2C2C2E),
                bubble = Color(0xFF3A3A3C),
                accentDeep = Color(0xFF2F6FD6),
            )
            /**
             * LIGHT uses the same darkSurface, accentDeep, accent, selected, unselected and
             * button-text colours as DARK, so those do not change with the map type.
             */
            val LIGHT = ThemeConfig(
                isDark = false,
                textColor = Color(0xFF1A1A1A),
                secondaryTextColor = Color(0xFF64748B),
                backgroundColor = Color.White,
                surface = Color(0xFFF2F2F7),
                darkSurface = Color(0xFF1C1C1E),
                accentColor = ThemeColors.accent,
                selectedColor = ThemeColors.accent,
                unselectedColor = Color(0xFF8E8E93),
                buttonTextColor = Color.White,
                shadowColor = Color.Black.copy(alpha = 0.15f),
                outline = Color.Black.copy(alpha = 0.12f),
                barBackground = Color(0xFFE5E5EA),
                bubble = Color(0xFFE8F1FF),
                accentDeep = Color(0xFF2F6FD6),
            )
        }
    }

    /** 固定颜色 */
    object ThemeColors {
        /**
         * The only stored accent: the accent aliases here and the top-level accent colours all
         * read it, so changing it recolours every one of them.
         */
        val accent = Color(0xFF4D9CFF)
        val accentColor get() = accent
        val primary get() = accent
        /**
         * The JvmName is needed because the getters of Primary and primary would both compile to
         * getPrimary on the JVM.
         */
        @get:JvmName("getPrimaryAlias") val Primary get() = accent
        val primaryColor get() = accent
        val highlight get() = accent
        val highlightColor get() = accent
        val iconTint get() = accent
        val selectedText = Color.White
        val content = Color(0xFF1A1A1A)
        val contentColor get() = content
        val background = Color.White
        val textSecondary = Color(0xFF8E8E93)
        val subtitle get() = textSecondary
        val labelColor = Color(0xFF64748B)
        // Member card and city chips draw white text on it
        val labelBackground = Color(0xFF2C2C2E)
        /**
         * barColor and nextColor are separate values, equal to accent, so changing accent leaves
         * them unchanged.
         */
        val barColor = Color(0xFF4D9CFF)
        val stayColor = Color(0xFFFFB020)
        val previousColor = Color(0xFF8E8E93)
        val nextColor = Color(0xFF4D9CFF)
        val wechat = Color(0xFF07C160)
        val vipButtonColor = Color(0xFFD4A84B)
        val exitButtonBackground = Color(0xFFE53935)

        /**
         * Wraps content in the Material theme; darkTheme defaults to false and does not follow the
         * map display type.
         */
        @Composable
        fun Theme(darkTheme: Boolean = false, dynamicColor: Boolean = false, content: @Composable () -> Unit) =
            AppTheme(darkTheme, dynamicColor, content)
    }

    /** 当前主题配置：地图显示类型为深色系时使用深色配置 */
    object ThemeProvider {
        /**
         * Reading mapDisplayTypeState.value inside a composable subscribes the caller, so a later
         * setMapDisplayType recomposes it with the other config.
         */
        @Composable
        fun current(): ThemeConfig = if (isDarkDisplayType(mapDisplayTypeState.value)) ThemeConfig.DARK else ThemeConfig.LIGHT

        /**
         * This property and the three functions below all return current().
         */
        val current: ThemeConfig @Composable get() = current()

        @Composable
        fun get(): ThemeConfig = current()

        @Composable
        fun themeConfig(): ThemeConfig = current()

        @Composable
        fun currentThemeConfig(): ThemeConfig = current()
    }

    /**
     * These three are not composable and do not depend on the map display type.
     */
    val linkColor: Color get() = ThemeColors.accent
    val actionColor: Color get() = ThemeColors.accent
    val highlight: Color get() = ThemeColors.highlight
    /**
     * Both getters are composable, so they can only be read during composition.
     */
    val colors: ThemeConfig @Composable get() = ThemeProvider.current()
    val themeColors: ThemeConfig @Composable get() = ThemeProvider.current()

    @Composable
    fun currentConfig(): ThemeConfig = ThemeProvider.current()

    @Composable
    fun getThemeConfig(): ThemeConfig = ThemeProvider.current()

    /**
     * Not composable, so non-UI code can change the theme through it.
     */
    fun updateMapDisplayType(type: Int) = MapDisplayTypeState.setMapDisplayType(type)

    @Composable
    fun Themed(darkTheme: Boolean = false, dynamicColor: Boolean = false, content: @Composable () -> Unit) =
        AppTheme(darkTheme, dynamicColor, content)
}

typealias ThemeConfig = AppTheme.ThemeConfig
typealias ThemeColors = AppTheme.ThemeColors
typealias ThemeProvider = AppTheme.ThemeProvider

/** 深色系的地图显示类型（与各 Activity 选 Theme_FootPrint 深色主题的类型一致） */
fun isDarkDisplayType(type: Int): Boolean = type == 0 || type == 5 || type == 7

/** 当前地图显示类型，界面据此切换深浅配置 */
val mapDisplayTypeState: MutableState<Int> = mutableStateOf(0)

/**
 * init and every setter perform the same assignment, so call order among them does not matter and
 * the last write wins.
 */
object MapDisplayTypeState {
    /** 应用启动时从偏好读入 */
    fun init(type: Int) {
        // For example, init(5) makes isDarkDisplayType true and current() return DARK, while
        // init(3) gives LIGHT.
        mapDisplayTypeState.value = type
    }

    fun setMapDisplayType(type: Int) {
        mapDisplayTypeState.value = type
    }

    // 调用方使用的其他名称
    fun setCurrentDisplayType(type: Int) = setMapDisplayType(type)
    fun setDisplayType(type: Int) = setMapDisplayType(type)
    fun update(type: Int) = setMapDisplayType(type)
}

/** Material 主题包装 */
@Composable
fun AppTheme(darkTheme: Boolean = false, dynamicColor: Boolean = false, content: @Composable () -> Unit) {
    // Dynamic colour needs Android 12 (S); below that, or when dynamicColor is false, a fixed
    // scheme is used with only primary set to the accent.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // LocalContext is read only in this branch, where the system's dynamic palette needs a
            // context.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> darkColorScheme(primary = ThemeColors.accent)
        else -> lightColorScheme(primary = ThemeColors.accent)
    }
    // The scheme depends only on darkTheme and dynamicColor, not on mapDisplayTypeState.
    MaterialTheme(colorScheme = colorScheme, content = content)
}

// 调用方使用的其他包装名称
@Composable
fun ApplyTheme(useDarkTheme: Boolean = false, useDynamicColors: Boolean = false, content: @Composable () -> Unit) =
    AppTheme(useDarkTheme, useDynamicColors, content)

/**
 * secondTheme is passed on as the dynamicColor argument.
 */
@Composable
fun Theme(darkTheme: Boolean = false, secondTheme: Boolean = false, content: @Composable () -> Unit) =
    AppTheme(darkTheme, secondTheme, content)

@Composable
fun ThemedContent(darkTheme: Boolean = false, dynamicColor: Boolean = false, content: @Composable () -> Unit) =
    AppTheme(darkTheme, dynamicColor, content)

/**
 * The parameter order is isDynamicColor then darkTheme, the reverse of AppTheme, so named
 * arguments keep them apart.
 */
@Composable
fun ThemeColors(isDynamicColor: Boolean = false, darkTheme: Boolean = false, content: @Composable () -> Unit) =
    AppTheme(darkTheme, isDynamicColor, content)

// 当前主题配置的其他取法
@Composable fun currentThemeConfig(): ThemeConfig = ThemeProvider.current()
/**
 * Each of these returns the same instance as ThemeProvider.current().
 */
@Composable fun currentThemeProvider(): ThemeConfig = ThemeProvider.current()
@Composable fun currentThemeColors(): ThemeConfig = ThemeProvider.current()
@Composable fun currentColors(): ThemeConfig = ThemeProvider.current()
@Composable fun currentConfig(): ThemeConfig = ThemeProvider.current()
@Composable fun currentTheme(): ThemeConfig = ThemeProvider.current()
@Composable fun appColors(): ThemeConfig = ThemeProvider.current()
/**
 * A composable getter, so it can only be read during composition.
 */
val AppColors: ThemeConfig @Composable get() = ThemeProvider.current()

// 单独引用的颜色
val AccentColor: Color get() = ThemeColors.accent
/**
 * The JvmName is needed because AccentColor and accentColor would both compile to getAccentColor.
 */
@get:JvmName("getAccentColorAlias") val accentColor: Color get() = ThemeColors.accent
val PrimaryColor: Color get() = ThemeColors.accent
val TrackAccentColor: Color get() = ThemeColors.accent
val RouteColor: Color get() = ThemeColors.accent
val ContentColor: Color get() = ThemeColors.accent
val controlIconColor: Color get() = ThemeColors.content
val TitleColor: Color get() = ThemeColors.content
val CardBackground: Color get() = ThemeColors.labelBackground
/**
 * A fixed colour, not ThemeConfig.outline, so it does not follow the dark or light config.
 */
val OutlineColor: Color get() = Color(0x1F000000)
/**
 * DangerColor, WarningColor and the dialog colours are stored once; DeleteIconColor reads
 * DangerColor on each access.
 */
val DangerColor: Color = Color(0xFFE53935)
val DeleteIconColor: Color get() = DangerColor
val WarningColor: Color = Color(0xFFFF9500)
val DialogContainerColor: Color = Color(0xFF2C2C2E)
val DialogContentColor: Color = Color.White

/**
 * Accent reads ThemeColors.accent, so it changes whenever that value changes.
 */
object GuideColors {
    val Accent: Color get() = ThemeColors.accent
}
