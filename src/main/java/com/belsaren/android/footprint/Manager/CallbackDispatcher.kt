/*
 * Wraps a captured target and a type code as a one-argument function. invoke casts both the target
 * and the input according to that code, so each code expects one pairing: a Realm write
 * transaction, a stats triple, or a Result that resumes a coroutine continuation. Any other code,
 * 3 included, clears the target's current task.
 */
package com.belsaren.android.footprint.Manager

import android.util.Log
import com.google.mlkit.vision.text.Text
import com.belsaren.android.footprint.model.CityDataRealmModel
import com.belsaren.android.footprint.model.PhotoDataRealmModel
import io.realm.kotlin.MutableRealm
import java.util.regex.Pattern
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import ocr.StationText

/**
 * 按 type 分派的单参数回调，target 为各回调捕获的对象
 */
class CallbackDispatcher(@JvmField val target: Any?, @JvmField val type: Int) : Function1<Any?, Any?>
{
    override fun invoke(input: Any?): Any?
    {
        return when (type)
        {
            0 -> `CityDataManager$parseSinglePoint$2`.saveCity(target as CityDataRealmModel, input as MutableRealm)
            1 -> {
                // Sets the captured flag so the caller can tell this cache callback ran, then logs
                // the three fields of the triple.
                val updatedStats = input as Triple<*, *, *>
                (target as Ref.BooleanRef).element = true
                println("🔄 缓存更新回调被调用:")
                println("  更新后数据: 轨迹点数=${updatedStats.first}, 总距离=${updatedStats.second}km, 累计天数=${updatedStats.third}天")
                Unit
            }
            2 -> {
                val realm = input as MutableRealm
                // TRUEPREDICATE matches every photo record, and the count is stored before delete
                // so the caller learns how many were removed.
                val results = realm.query(PhotoDataRealmModel::class, "TRUEPREDICATE").find()
                (target as Ref.IntRef).element = results.size
                realm.delete(results)
                Unit
            }
            4 -> {
                val result = input as Result<Any?>
                val continuation = target as CancellableContinuation<Any?>
                if (result.isSuccess)
                {
                    continuation.resume(result.getOrThrow())
                }
                else
                {
                    // A failed Result that carries no exception still resumes with a generic one,
                    // so the continuation is resumed on both paths.
                    continuation.resumeWithException(result.exceptionOrNull() ?: Exception("操作失败"))
                }
                Unit
            }
            else -> {
                (target as TaskHolder).currentTask = null
                Unit
            }
        }
    }
}
