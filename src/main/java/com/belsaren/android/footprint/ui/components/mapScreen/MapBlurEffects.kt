package com.belsaren.android.footprint.ui.components.mapScreen

import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.HazeState
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.mapDisplayTypeState

/**
 * This applies a haze blur tinted by mapDisplayType. An explicit blurRadius or tintAlpha overrides
 * the per-type default, but the pre-Android-12 alpha boost still applies to an explicit tintAlpha.
 */
@Composable
fun Modifier.mapBlurEffect(
    hazeState: HazeState?,
    blurRadius: Dp? = null,
    noiseFactor: Dp = 100f.dp,
    tintAlpha: Float? = null
): Modifier {
    // A null hazeState returns the modifier unchanged, so no blur is applied.
    if (hazeState == null) return this

    // 사용자의 지도 디스플레이 타입을 가져옵니다.
    val mapDisplayType = mapDisplayTypeState.value
    
    // 지도 디스플레이 타입에 따라 블러 효과의 색상을 동적으로 계산합니다.
    val blurTintColor = remember(mapDisplayType) {
        // Inside remember, this logs only when mapDisplayType changes, not on every recomposition.
        println("mapDisplayType = $mapDisplayType")
        when (mapDisplayType) {
            // Types 0, 1, 3, 5 and 6 share one dark tint; unlisted types fall back to white.
            0, 1, 3 -> Color(0xFF1C1C1E)
            10 -> Color(0xFFFFD0EA)
            5, 6 -> Color(0xFF1C1C1E)
            else -> Color.White
        }
    }

    // 블러의 틴트 효과에 사용될 알파값을 동적으로 계산합니다.
    val baseAlpha = tintAlpha ?: remember(mapDisplayType) {
        when (mapDisplayType) {
            0 -> 0.7f
            1 -> 0.8f
            5, 6 -> 0.9f
            else -> 0.7f
        }
    }

    // 안드로이드 12 미만 기기에서는 알파값을 높입니다.
    val finalAlpha = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        // baseAlpha에 약간의 불투명도를 추가합니다.
        val enhancedAlpha = baseAlpha + 0.15f // 기존 알파에 0.15f를 더하여 더 불투명하게 만듭니다.
        // 알파값이 1.0f를 초과하지 않도록 제한합니다.
        if (enhancedAlpha > 1.0f) 1.0f else enhancedAlpha
    } else {
        // On API 31 and above the base alpha is used as is. Below it, 0.7 becomes 0.85, and 0.9
        // would become 1.05 and be clamped to 1.0.
        baseAlpha
    }


    // 블러 반경도 지도 타입에 따라 동적으로 조정합니다.
    val actualBlurRadius = blurRadius ?: remember(mapDisplayType) {
        // Only the type 1 default differs from 20.dp among the listed types; unlisted types get
        // 10.dp.
        when (mapDisplayType) {
            0 -> 20.dp
            1 -> 15.dp
            5, 6 -> 20.dp
            else -> 10.dp
        }
    }

    // Haze 블러 효과를 적용합니다.
    return this.hazeEffect(hazeState, HazeStyle(
        Color.Transparent,
        HazeTint(blurTintColor.copy(alpha = finalAlpha)),
        actualBlurRadius,
        noiseFactor.value
    ))
}

/**
 * 메뉴용 블러 효과.
 * blurTintColor: mapDisplayType에 따라 달라집니다.
 */
@Composable
fun Modifier.Companion.mapMenuBlurEffect(
    hazeState: HazeState?
): Modifier {
    // A null hazeState returns the modifier unchanged.
    if (hazeState == null) return this

    // 사용자의 지도 디스플레이 타입을 가져옵니다.
    val mapDisplayType = mapDisplayTypeState.value

    // 지도 디스플레이 타입에 따라 블러 효과의 색상을 동적으로 계산합니다.
    val blurTintColor = remember(mapDisplayType) {
        println("mapDisplayType = $mapDisplayType")
        when (mapDisplayType) {
            0, 1, 3 -> Color(0xFF1C1C1E)
            10 -> Color(0xFFFFD0EA)
            5, 6 -> Color(0xFF1C1C1E)
            else -> Color.White
        }
    }

    // 블러의 틴트 효과에 사용될 알파값입니다.
    val baseAlpha = 1.0f

    // 안드로이드 12 미만 기기에서는 알파값을 높입니다.
    val finalAlpha = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        // baseAlpha에 약간의 불투명도를 추가합니다.
        val enhancedAlpha = baseAlpha + 0.15f // 기존 알파에 0.15f를 더하여 더 불투명하게 만듭니다.
        // 알파값이 1.0f를 초과하지 않도록 제한합니다.
        if (enhancedAlpha > 1.0f) 1.0f else enhancedAlpha
    } else {
        // Since baseAlpha is 1.0, the pre-Android-12 branch also clamps to 1.0, so the tint is
        // always fully opaque.
        baseAlpha
    }


    // 블러 반경은 고정입니다.
    val actualBlurRadius = 20.dp

    // Haze 블러 효과를 적용합니다.
    return this.hazeEffect(hazeState, HazeStyle(
            Color.Transparent,
            HazeTint(blurTintColor.copy(alpha = finalAlpha)),
            actualBlurRadius,
            100.dp.value
        )
    )
}
