/*
 * Builds a plain-text map link for one recorded point and opens the system share chooser; the
 * address state is only read, never written.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.model.StepDataRealmModel

/**
 * 以文字分享点的位置：Apple 地图链接（ll=纬度,经度，q=地址），地址为空时用“我的位置”。
 */
internal fun shareStepLocation(context: Context, stepData: StepDataRealmModel, address: MutableState<String>) {
    var label = address.value
    if (label.isEmpty()) {
        label = "我的位置"
    }
    // Uri.encode escapes the label so a space or ampersand in the address cannot split the q
    // parameter.
    val shareText = "http://maps.apple.com/?ll=${stepData.latitude},${stepData.longitude}&q=${Uri.encode(label)}"
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, shareText)
    context.startActivity(Intent.createChooser(intent, "分享位置"))
}
