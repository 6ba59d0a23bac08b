/*
 * Runs a coroutine cancellation experiment with two loops on a Default-dispatcher scope, which
 * share a local taskId counter and processedCount. After 100 ms the counter is bumped and the
 * first job is cancelled. Each loop stops either when it sees the counter change or when it
 * catches CancellationException. Only the second job is joined.
 */
package com.belsaren.android.footprint.debug

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Job 取消排查助手类
 */
class CancellationDebugHelper {

    /**
     * 测试 Job 取消机制
     */
    suspend fun testCancellationMechanism() {
        var taskId = 0L
        var processedCount = 0
        val scope = CoroutineScope(Dispatchers.Default)

        // 模拟长时间运行的任务
        val firstTaskId = ++taskId
        val firstJob = scope.launch {
            try {
                var i = 0
                while (i < 10000) {
                    // Re-read on every step. Once the second task id is taken, taskId is 2, not 1,
                    // so the loop returns here unless the cancel is seen inside delay first.
                    val currentTaskId = taskId
                    if (currentTaskId != firstTaskId) {
                        println("第一个任务在第 $i 次迭代时被取消 (taskId: $firstTaskId, current: $currentTaskId)")
                        return@launch
                    }
                    processedCount++
                    delay(1)
                    i++
                }
                println("第一个任务完成，处理了 $processedCount 条数据")
            } catch (e: CancellationException) {
                println("第一个任务被协程取消")
            }
        }

        // Lets the first loop run; each step waits at least 1 ms, so at most about 100 steps
        // finish before this returns.
        delay(100)

        // 模拟快速任务
        val secondTaskId = ++taskId
        firstJob.cancel()
        val secondJob = scope.launch {
            try {
                var i = 0
                while (i < 1000) {
                    if (taskId != secondTaskId) {
                        println("第二个任务在第 $i 次迭代时被取消")
                        return@launch
                    }
                    delay(1)
                    i++
                }
                println("第二个任务完成")
            } catch (e: CancellationException) {
                println("第二个任务被协程取消")
            }
        }
        secondJob.join()
    }
}
