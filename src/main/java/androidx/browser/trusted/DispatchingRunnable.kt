/*
 * Defers one of many actions behind a single Runnable, choosing the action by the integer kind and
 * casting target and argument to the types that branch expects. Most kinds pass the pair, target
 * first, to a static helper on a library class. Kinds 13 to 15 run app logic inline: writing a log
 * line, sending a login or account-rebind request and resuming a suspended caller with the
 * outcome, and setting up a location manager while sending its results to the main thread. A kind
 * that does not match its target and argument fails only when run is called, not when the object
 * is built.
 */
package androidx.browser.trusted

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View

import androidx.compose.ui.test.android.WindowCapture_androidKt
import androidx.concurrent.futures.ResolvableFuture
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.`MultiInstanceInvalidationClient$callback$1`
import androidx.room.TransactionExecutor
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.utils.futures.SettableFuture
import androidx.xr.runtime.internal.Dimensions
import androidx.xr.scenecore.ActivitySpace

import com.google.ar.imp.view.ChoreographerFrameScheduler
import com.google.ar.imp.view.ContinuousFrameScheduler
import com.google.ar.imp.view.FrameScheduler
import com.google.common.util.concurrent.ListenableFuture
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.Manager.WechatLoginManager
import com.belsaren.android.footprint.api.ApiClient
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.model.UserModel
import com.belsaren.android.footprint.service.LocationService
import com.mapbox.bindgen.Expected
import com.mapbox.common.BatteryMonitorObserver
import com.mapbox.common.LifecycleMonitorAndroid
import com.mapbox.common.LifecycleState
import com.mapbox.common.LifecycleUtils
import com.mapbox.common.MovementInfo
import com.mapbox.common.MovementModeObserver
import com.mapbox.common.battery.AndroidBatteryMonitor
import com.mapbox.common.movement.AndroidMovementMonitor
import com.mapbox.maps.renderer.MapboxRenderThread
import com.mapbox.maps.renderer.RenderEvent
import com.mapbox.maps.renderer.RendererError
import com.mapbox.maps.renderer.RendererSetupErrorListener
import com.mapbox.maps.renderer.egl.EGLCore
import com.tencent.gaya.foundation.api.comps.tools.files.FileFinder
import com.tencent.gaya.foundation.internal.b3_2
import com.tencent.gaya.foundation.internal.c_2
import com.tencent.gaya.foundation.internal.k1_2
import com.tencent.gaya.foundation.internal.q2_2
import com.tencent.gaya.foundation.internal.x0_2
import com.tencent.gaya.framework.tools.Streams

import java.util.HashSet
import java.util.LinkedList
import java.util.concurrent.Callable
import java.util.function.Consumer

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.H_2

/** Runs one of several deferred actions, selected by [kind], on [target] with [argument]. */
class DispatchingRunnable(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() {
        // Casts are checked only here, so a wrong pairing throws ClassCastException from run.
        // Generic casts such as Array<String> or ListenableFuture<*> check only the erased type.
        // Any kind other than 0 to 28 falls into the last branch.
        when (kind) {
            0 -> TrustedWebActivityServiceConnectionPool.a(target as TrustedWebActivityServiceConnectionPool, argument as Uri)
            1 -> WindowCapture_androidKt.b(target as View, argument as H_2)
            2 -> ResourcesCompat.FontCallback.a(target as ResourcesCompat.FontCallback, argument as Typeface)
            3 -> `MultiInstanceInvalidationClient$callback$1`.d(target as MultiInstanceInvalidationClient, argument as Array<String>)
            4 -> TransactionExecutor.a(target as Runnable, argument as TransactionExecutor)
            5 -> WorkerWrapper.a(target as WorkerWrapper, argument as ListenableFuture<*>)
            6 -> TimeLimiter.a(target as TimeLimiter, argument as StartStopToken)
            7 -> ConstraintTracker.a(target as List<*>, argument as ConstraintTracker<*>)
            8 -> WorkForegroundRunnable.a(target as WorkForegroundRunnable, argument as SettableFuture<*>)
            9 -> ActivitySpace.b(target as Consumer<*>, argument as Dimensions)
            10 -> ChoreographerFrameScheduler.c(target as ChoreographerFrameScheduler, argument as FrameScheduler.FrameAdvancer)
            11 -> ContinuousFrameScheduler.c(target as ContinuousFrameScheduler, argument as FrameScheduler.FrameAdvancer)
            12 -> FrameScheduler.a(target as Callable<*>, argument as ResolvableFuture<*>)
            // Kind 13 writes the log line on the calling thread, unlike the async write used by
            // kind 15.
            13 -> (target as LocalLogManager).writeLog(argument as String)
            14 -> {
                // The casts sit outside the try, so a type mismatch here is not caught and leaves
                // pendingCallback set.
                val manager = target as WechatLoginManager
                val code = argument as String
                try {
                    // The branch follows manager.isRebindingAccount as read at run time. Both
                    // requests send code and the device brand, but only the login request also
                    // sends an app version.
                    val response = if (manager.isRebindingAccount) {
                        // 调用重新绑定API
                        Log.d("WechatLoginManager", "Calling ApiService.rebindWechat")
                        ApiClient.rebindWechat(
                            weiInfoOpenId = code,
                            deviceId = try {
                                // If the Android ID lookup returns null or throws, "unknown" is
                                // sent, so the request still goes out.
                                Settings.Secure.getString(
                                    manager.context.contentResolver,
                                    Settings.Secure.ANDROID_ID
                                ) ?: "unknown"
                            } catch (e: Exception) {
                                "unknown"
                            },
                            deviceModel = Build.BRAND
                        )
                    } else {
                        // 调用微信登录API
                        Log.d("WechatLoginManager", "Calling ApiService.wechatLogin")
                        ApiClient.loginWithWechat(
                            weiInfoOpenId = code,
                            deviceId = try {
                                Settings.Secure.getString(
                                    manager.context.contentResolver,
                                    Settings.Secure.ANDROID_ID
                                ) ?: "unknown"
                            } catch (e: Exception) {
                                "unknown"
                            },
                            appVersion = try {
                                // The version falls back to "1.0" when versionName is null or the
                                // package lookup throws. Only the throwing case is logged.
                                val packageInfo = manager.context.packageManager.getPackageInfo(manager.context.packageName, 0)
                                packageInfo.versionName ?: "1.0"
                            } catch (e: Exception) {
                                Log.e("VersionManager", "获取版本名称失败", e)
                                "1.0"
                            },
                            deviceModel = Build.BRAND
                        )
                    }

                    // A null response is not treated as an error. The waiting caller is resumed
                    // with the user UserManager currently holds instead.
                    if (response != null) {
                        // 登录/重新绑定成功
                        val userModel = com.belsaren.android.footprint.model.UserModel(
                            id = response.user.id,
                            weiInfoOpenId = response.user.openid,
                            nickname = response.user.nickname ?: "",
                            avatarUrl = response.user.avatarUrl ?: "",
                            isVip = response.user.isVip,
                            vipExpireTime = response.user.vipExpireTime,
                            lastLoginTime = System.currentTimeMillis(),
                            bearerToken = response.bearerToken,
                            refreshToken = response.refreshToken,
                            tokenType = response.tokenType,
                            expiresIn = response.expiresIn,
                            refreshExpiresIn = response.refreshExpiresIn
                        )

                        // The continuation is resumed only if a callback is pending. Otherwise the
                        // built model is dropped. Result.success(x).getOrThrow() simply yields x.
                        manager.pendingCallback?.let { callback ->
                            val result = Result.success(userModel)
                            callback.continuation.resume(result.getOrThrow())
                        }
                    } else {
                        // 后备机制：返回当前用户
                        val currentUser = UserManager.getInstance(manager.context).currentUser
                        manager.pendingCallback?.let { callback ->
                            val result = Result.success(currentUser)
                            callback.continuation.resume(result.getOrThrow())
                        }
                    }
                } catch (e: Exception) {
                    // Any Exception raised inside the try, including one thrown while the model is
                    // being built, ends up here. The waiting caller is resumed with that
                    // exception, so it is rethrown at its suspension point.
                    Log.e("WechatLoginManager", "服务端请求失败", e)
                    manager.pendingCallback?.let { callback ->
                        val result = Result.failure<UserModel>(e)
                        callback.continuation.resumeWithException(result.exceptionOrNull() ?: Exception("操作失败"))
                    }
                } finally {
                    // The callback is cleared on every path so a later run cannot resume the same
                    // continuation again; resuming a continuation twice throws
                    // IllegalStateException.
                    manager.pendingCallback = null
                }
            }
            15 -> {
                val service = target as LocationService
                val intent = argument as Intent
                try {
                    // The manager instance is obtained on whatever thread runs this Runnable,
                    // while both outcomes are posted to the main looper. As a result, the service
                    // methods always run on the main thread.
                    val locationManager = LocationManager2.getInstance(service)
                    Handler(Looper.getMainLooper()).post {
                        // An exception thrown by this callback happens later on the main thread,
                        // so the catch below does not handle it.
                        service.onLocationManagerInitialized(locationManager, intent)
                    }
                } catch (e: Exception) {
                    // On failure the message is logged asynchronously first, and the fallback is
                    // then posted to the main thread.
                    LocalLogManager.getInstance(service).writeLogAsync("LocationService: LocationManager 异步初始化失败 - ${e.message}")
                    Handler(Looper.getMainLooper()).post {
                        service.fallbackToSystemServiceAsync()
                    }
                }
            }
            16 -> LifecycleMonitorAndroid.b(target as Map.Entry<*, *>, argument as LifecycleState)
            17 -> LifecycleUtils.c(target as Function1<*, *>, argument as LifecycleState)
            18 -> AndroidBatteryMonitor.a(target as BatteryMonitorObserver, argument as Expected<*, *>)
            19 -> AndroidMovementMonitor.a(target as MovementModeObserver, argument as MovementInfo)
            20 -> MapboxRenderThread.c(target as MapboxRenderThread, argument as RenderEvent)
            21 -> EGLCore.a(target as HashSet<*>, argument as RendererError)
            22 -> EGLCore.b(target as LinkedList<*>, argument as RendererSetupErrorListener)
            23 -> FragmentStrictMode.b(target as FragmentStrictMode.Policy, argument as Violation)
            24 -> FragmentStrictMode.a(target as String, argument as Violation)
            25 -> c_2.a(target as c_2.a_2, argument as b3_2)
            26 -> c_2.b(target as c_2, argument as c_2.a_2)
            27 -> k1_2.k.a(target as k1_2.k, argument as Runnable)
            28 -> q2_2.a(target as Streams.Callback, argument as q2_2.a_2)
            else -> x0_2.a(target as x0_2, argument as FileFinder.FileDescOverflowPolicy)
        }
    }
}
