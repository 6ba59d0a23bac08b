/*
 * Sends a bitmap to a WeChat chat or to Moments through one registered SDK instance, held as a
 * process-wide singleton. shareImage builds the image message with a small JPEG thumbnail and
 * returns whether the request was handed to WeChat.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import android.graphics.Bitmap
import com.belsaren.android.footprint.config.FootprintConfig
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

/**
 * 微信分享管理器
 */
class WechatShareManager private constructor(context: Context) {

    private val appId = FootprintConfig.WECHAT_APP_ID

    /** 注册后的微信 API */
    val api: IWXAPI = WXAPIFactory.createWXAPI(context, appId, true).apply {
        registerApp(appId)
    }

    companion object {
        @Volatile
        private var instance: WechatShareManager? = null

        fun getInstance(context: Context): WechatShareManager {
            return instance ?: synchronized(this) {
                instance ?: WechatShareManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * 分享图片到微信会话（WXSceneSession）或朋友圈（WXSceneTimeline）。
     * @return false 表示未安装微信或请求未发出
     */
    fun shareImage(bitmap: Bitmap, scene: Int): Boolean {
        if (!api.isWXAppInstalled) return false
        val message = WXMediaMessage(WXImageObject(bitmap))
        // 缩略图不超过 32KB，取 150px 宽的 JPEG
        val thumbHeight = (bitmap.height * 150f / bitmap.width).toInt().coerceAtLeast(1)
        val thumb = Bitmap.createScaledBitmap(bitmap, 150, thumbHeight, true)
        message.thumbData = ByteArrayOutputStream().use { out ->
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out)
            out.toByteArray()
        }
        val req = SendMessageToWX.Req().apply {
            // The current time in milliseconds gives each share request its own transaction tag.
            transaction = "img" + System.currentTimeMillis()
            this.message = message
            this.scene = scene
        }
        return api.sendReq(req)
    }
}
