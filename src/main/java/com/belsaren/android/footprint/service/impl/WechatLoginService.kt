/*
 * Wraps the callback-driven WechatLoginManager singleton in suspending calls that return a
 * Result<UserModel>. Both methods get the manager for the context, set its isRebindMode flag and
 * pass it a cancellable continuation, then wait for the user.
 */
package com.belsaren.android.footprint.service.impl

import android.content.Context
import com.belsaren.android.footprint.Manager.WechatLoginManager
import com.belsaren.android.footprint.model.UserModel
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 微信登录服务
 */
class WechatLoginService {

    /**
     * 微信登录
     */
    suspend fun login(context: Context): Result<UserModel> {
        return try {
            val wechatLoginManager = WechatLoginManager.getInstance(context)
            // Suspends until the continuation given to the manager's login is resumed; if it is
            // resumed with an exception, the catch below turns that into a failure.
            val userModel = suspendCancellableCoroutine { continuation ->
                wechatLoginManager.apply {
                    isRebindMode = false
                    login(continuation)
                }
            }
            Result.success(userModel)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 换绑微信
     */
    suspend fun rebind(context: Context): Result<UserModel> {
        return try {
            val wechatLoginManager = WechatLoginManager.getInstance(context)
            val userModel = suspendCancellableCoroutine { continuation ->
                wechatLoginManager.apply {
                    // Rebinding uses the same login flow and differs only by this flag. The flag
                    // is set on the shared instance before login starts.
                    isRebindMode = true
                    login(continuation)
                }
            }
            Result.success(userModel)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
