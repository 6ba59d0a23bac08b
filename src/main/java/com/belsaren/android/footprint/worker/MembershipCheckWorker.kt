/*
 * Every three days, checks membership status through MembershipCheckManager and records the
 * outcome in the local log. doWork stores the callback's values in a CheckResult, logs them, and
 * logs again when a new login is needed. The outcome never changes what WorkManager is told: the
 * worker returns success unless an exception is thrown, and an exception becomes a retry. schedule
 * and cancel share the unique name membership_check_work.
 */
package com.belsaren.android.footprint.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.Manager.MembershipCheckManager
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 会员状态检查 Worker
 * 
 * 定期检查用户的会员状态，并记录是否需要重新登录。
 * 
 * 检查间隔：每 3 天
 */
class MembershipCheckWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    
    override suspend fun doWork(): Result {
        return try {
            LocalLogManager.getInstance(applicationContext).writeLogAsync("MembershipCheckWorker: 开始执行会员状态检查")
            val manager = MembershipCheckManager.getInstance(applicationContext)
            
            // The check suspends until it has reported through the callback.
            var checkResult = CheckResult(false, false, "no result")
            // checkResult starts as a placeholder with the message "no result" and changes only
            // when the callback runs, so the logged values are whatever it holds when
            // checkMembershipStatus returns.
            manager.checkMembershipStatus(null) { success, needRelogin, message ->
                checkResult = CheckResult(success, needRelogin, message)
            }
            val shouldReturn = checkResult
            
            LocalLogManager.getInstance(applicationContext).writeLogAsync("MembershipCheckWorker: 检查完成 - success=${shouldReturn.success}, needRelogin=${shouldReturn.needRelogin}, message=${shouldReturn.message}")
            
            // needRelogin is only written to the log here; this worker takes no other action on
            // it.
            if (shouldReturn.needRelogin) {
                LocalLogManager.getInstance(applicationContext).writeLogAsync("MembershipCheckWorker: 检测到需要重新登录")
            }
            
            Result.success()
        } catch (e: Exception) {
            LocalLogManager.getInstance(applicationContext).writeLogAsync("MembershipCheckWorker: 执行失败 - ${e.message}")
            Result.retry()
        }
    }
    
    /**
     * Holds the three values passed to the checkMembershipStatus callback.
     */
    data class CheckResult(
        val success: Boolean,
        val needRelogin: Boolean,
        val message: String
    )
    
    companion object {
        /**
         * 调度定期会员检查任务
         * 
         * @param context Application context
         */
        fun schedule(context: Context) {
            // A three-day period with no constraints, so WorkManager may run the check without a
            // network connection.
            val workRequest = PeriodicWorkRequestBuilder<MembershipCheckWorker>(
                3, TimeUnit.DAYS
            )
                .build()
            
            // KEEP leaves an existing request under this name untouched, so calling schedule again
            // does not reset the three-day period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "membership_check_work",
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
            LocalLogManager.getInstance(context).writeLogAsync("MembershipCheckWorker: 定期会员检查任务已调度")
        }
        
        /**
         * 取消定期会员检查任务
         */
        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork("membership_check_work")
            LocalLogManager.getInstance(context).writeLogAsync("MembershipCheckWorker: 定期会员检查任务已取消")
        }
    }
}
