/*
 * Builds a context whose resources use the language saved in preferences. It returns the base
 * context unchanged when no language is stored.
 */
package app.browser

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import delegate.PreferenceDelegate
import java.util.Locale

/**
 * 应用用户在语言设置里选择的语言（PrefsStore.languageCode，键 "language_code"）。
 * 空字符串表示跟随系统，原样返回 base。attachBaseContext 时 PrefsStore 尚未初始化，
 * 所以直接读取偏好文件。
 */
object LocaleWrapper {

    fun wrap(base: Context): Context {
        val code = base.getSharedPreferences(PreferenceDelegate.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("language_code", "") ?: ""
        if (code.isBlank()) return base
        // "zh-TW" 之类的带地区代码按 BCP 47 标签解析
        val locale = Locale.forLanguageTag(code)
        // Setting the JVM default as well makes Locale-dependent formatting outside resources
        // follow the chosen language.
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration)
        config.setLocales(LocaleList(locale))
        // The returned context gets a copy of the configuration, and the base context's own
        // configuration is left as it was.
        return base.createConfigurationContext(config)
    }
}
