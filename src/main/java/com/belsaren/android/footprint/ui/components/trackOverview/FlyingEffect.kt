package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

// 飞行动画数据类
data class FlyingEffect(
    val id: Long,  // 唯一 ID
    val type: EffectType,
    val startXRatio: Float,  // 起点 X 比例
    val startYRatio: Float,  // 起点 Y 比例
    val progress: Animatable<Float, AnimationVector1D>  // 动画进度
)
