/*
 * Picks one action by type code: clearing city data in a Realm transaction, filtering and sizing
 * files in the log directory, setting up a Json builder in two ways, and formatting a byte as
 * two-digit lowercase hex.
 */
package com.belsaren.android.footprint.Manager

import io.realm.kotlin.MutableRealm
import java.io.File
import kotlinx.serialization.json.JsonBuilder

/**
 * 按 type 分派的单参数回调：清理城市数据、统计日志目录、配置 Json、字节转十六进制
 */
class LocationProvider(@JvmField val type: Int) : Function1<Any?, Any?>
{
    override fun invoke(input: Any?): Any?
    {
        return when (type)
        {
            0 -> `CityDataManager$clearAllCityData$2`.clearCityData(input as MutableRealm)
            1 -> `LocalLogManager$getLogDirSize$2`.filterFile(input as File)
            2 -> `LocalLogManager$getLogDirSize$2`.sizeOfFile(input as File)
            // Type 3 ignores unknown keys when decoding and also writes properties that hold
            // default values.
            3 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.encodeDefaults = true
                Unit
            }
            // Unlike type 3, this leaves encodeDefaults at whatever value the builder already has.
            4 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                Unit
            }
            else -> "%02x".format(input as Byte)
        }
    }
}
