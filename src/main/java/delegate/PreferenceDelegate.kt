/*
 * Backs a Kotlin property with one key in a shared preferences file. Reads pick the getter from
 * the runtime type of the default, and writes pick the setter from the runtime type of the value.
 * Reads return the default when the key is absent, and writes are applied asynchronously.
 */
package delegate

import android.content.Context
import android.content.SharedPreferences
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Base64
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 基于 SharedPreferences 的属性委托：key 为存储名，default 的类型决定存取方式
 * (Int / Long / Float / Double / Boolean / String / List)。
 */
class PreferenceDelegate<T>(
    context: Context,
    private val key: String,
    private val default: T,
) : ReadWriteProperty<Any?, T> {

    /**
     * applicationContext avoids holding on to a passed Activity; every instance opens the same
     * PREFS_NAME file, so keys must be distinct across delegates.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // An absent key yields default unchanged, including for List defaults.
        if (!prefs.contains(key)) return default
        // The branch follows the default's type; a value of another type stored under the same key
        // makes the typed getter throw ClassCastException.
        return when (default) {
            is Int -> prefs.getInt(key, default)
            is Long -> prefs.getLong(key, default)
            is Float -> prefs.getFloat(key, default)
            // Double 以原始位存成 Long，精度不丢
            is Double -> java.lang.Double.longBitsToDouble(prefs.getLong(key, java.lang.Double.doubleToRawLongBits(default)))
            is Boolean -> prefs.getBoolean(key, default)
            is String -> prefs.getString(key, default) ?: default
            // 列表 (元素为 Serializable) 以 Java 序列化后的 Base64 文本保存
            is List<*> -> {
                val text = prefs.getString(key, null) ?: return default
                try {
                    // The text is Base64-decoded and then deserialised; corrupt text or an
                    // unreadable class falls back to default, and the result is cast to T without
                    // a check.
                    ObjectInputStream(ByteArrayInputStream(Base64.getDecoder().decode(text))).use { it.readObject() }
                } catch (e: Exception) {
                    default
                }
            }
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        // The branch follows the value's runtime type; null removes the key, so the next read
        // returns default.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Double -> editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
            is Boolean -> editor.putBoolean(key, value)
            is String -> editor.putString(key, value)
            is List<*> -> {
                val bytes = ByteArrayOutputStream()
                // The list is copied into an ArrayList, which is Serializable; every element must
                // be Serializable too, or writeObject throws.
                ObjectOutputStream(bytes).use { it.writeObject(ArrayList(value)) }
                editor.putString(key, Base64.getEncoder().encodeToString(bytes.toByteArray()))
            }
            null -> editor.remove(key)
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }

    companion object {
        /** 所有委托共用的 SharedPreferences 文件名 */
        const val PREFS_NAME = "footprint_prefs"
    }
}
