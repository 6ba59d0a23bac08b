/*
 * Keeps a list of FavoritePlace objects and a show-on-map flag in one process-wide instance, loads
 * both from SharedPreferences when it is constructed and exposes them as read-only StateFlows.
 * savePlaces replaces the in-memory list and writes it back as JSON under the same key the
 * constructor reads.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.belsaren.android.footprint.model.FavoritePlace
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * 地点配置管理器，负责地点数据的持久化存储
 */
class FavoritePlaceManager private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("favorite_places_prefs", Context.MODE_PRIVATE)
    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still decode, and encodeDefaults writes
     * properties that hold their default value, so they are present in the stored string.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val _favoritePlaces = MutableStateFlow<List<FavoritePlace>>(emptyList())
    /** 地点列表的状态流。 */
    val favoritePlaces = _favoritePlaces.asStateFlow()

    private val _showOnMap = MutableStateFlow(false)
    /** 控制是否在地图上显示地点列表的状态流。 */
    val showOnMap = _showOnMap.asStateFlow()

    init {
        // 初始化时从 SharedPreferences 加载已保存的地点列表
        val placesJson = prefs.getString("key_favorite_places", null)
        if (placesJson != null) {
            try {
                // A missing key and a string that fails to decode both leave an empty list, so a
                // corrupt entry does not stop construction and is overwritten by the next save.
                _favoritePlaces.value = json.decodeFromString<ArrayList<FavoritePlace>>(placesJson)
            } catch (e: Exception) {
                e.printStackTrace()
                // 如果解析失败，使用空列表
                _favoritePlaces.value = emptyList()
            }
        } else {
            // 如果没有保存的数据，初始化为空列表
            _favoritePlaces.value = emptyList()
        }

        // 初始化地图显示偏好设置
        _showOnMap.value = prefs.getBoolean("key_show_on_map", false)
    }

    /**
     * 将更新后的地点列表保存到内存并持久化到磁盘。
     */
    fun savePlaces(updatedList: ArrayList<FavoritePlace>) {
        // 更新内存中的状态
        _favoritePlaces.value = updatedList

        // 持久化到 SharedPreferences
        val placesJson = json.encodeToString(updatedList)
        // The flow is updated before this write, and edit without commit = true applies the change
        // asynchronously, so collectors can see the new list before it reaches disk; a StateFlow
        // also emits only when the new list is not equal to the current value.
        prefs.edit{
            putString("key_favorite_places", placesJson)
        }
    }

    companion object {
        @Volatile
        private var instance: FavoritePlaceManager? = null

        // 单例模式
        fun getInstance(context: Context): FavoritePlaceManager {
            return instance ?: synchronized(this) {
                // The second null check inside the lock keeps two threads that both saw null from
                // creating two instances, and holding applicationContext means the singleton never
                // keeps an Activity alive.
                instance ?: FavoritePlaceManager(context.applicationContext).also { instance = it }
            }
        }
    }

}
