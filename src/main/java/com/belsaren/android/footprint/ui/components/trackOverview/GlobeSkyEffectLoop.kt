/*
 * Runs an endless loop that, every two seconds, rolls a number and may play one sky effect: it
 * adds a FlyingEffect to the shared list, animates its progress from 0 to 1, then removes it.
 * Because animateTo suspends until the animation ends, the loop waits for each effect before its
 * next delay, so this loop puts at most one effect in the list at a time. The loop stops once the
 * scope is no longer active.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.random.Random

suspend fun CoroutineScope.runGlobeSkyEffects(activeEffects: SnapshotStateList<FlyingEffect>) {
    // Pre-incremented for each new effect, so ids start at 1 and never repeat within one run.
    var idCounter = 0L
    while (isActive) {
        // 每隔 2 秒进行一次“掷骰子”判定
        delay(2000)

        // Values 0 to 99, checked in order: 0–1 fireball (2%), 2–19 plane (18%), 20–35 meteor
        // (16%), and 36–99 show nothing.
        val roll = Random.nextInt(100)

        when {
            // 【小概率 2%】：火球，随机分布
            roll < 2 -> {
                val effect = FlyingEffect(
                    id = ++idCounter,
                    type = EffectType.FIREBALL,
                    startXRatio = Random.nextFloat(), // 允许接近0 或 1，实现贴着地球皮飞
                    startYRatio = Random.nextFloat() * 0.2f, // 出生点在屏幕上半区
                    progress = Animatable(0f)
                )
                activeEffects.add(effect)
                effect.progress.animateTo(1f, tween(1200, easing = LinearEasing))
                activeEffects.remove(effect)
            }

            roll < 20 -> {
                // 固定从右侧作为起飞点
                val effect = FlyingEffect(
                    id = ++idCounter,
                    type = EffectType.PLANE,
                    startXRatio = 0.9f,
                    startYRatio = 0.5f,
                    progress = Animatable(0f)
                )
                activeEffects.add(effect)
                // A plane holds the loop for 20 s, so the next roll comes at least 22 s after the
                // previous one.
                effect.progress.animateTo(1f, tween(20000, easing = LinearEasing))
                activeEffects.remove(effect)
            }

            // 【中概率 16%】：普通流星，在上半区生成
            roll <= 35 -> {
                val effect = FlyingEffect(
                    id = ++idCounter,
                    type = EffectType.METEOR,
                    startXRatio = Random.nextFloat(),
                    startYRatio = Random.nextFloat() * 0.3f,
                    progress = Animatable(0f)
                )
                activeEffects.add(effect)
                effect.progress.animateTo(1f, tween(800, easing = LinearEasing))
                activeEffects.remove(effect)
            }
        }
    }
}
