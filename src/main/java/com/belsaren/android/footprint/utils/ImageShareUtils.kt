/*
 * Sends a rendered track image to a WeChat chat or Moments through WechatShareManager, to QQ or
 * any chooser target through an ACTION_SEND intent, or writes it to the MediaStore. The QQ and
 * chooser paths share imageSendIntent, which writes a PNG into the cache directory and exposes it
 * through a FileProvider URI with a read grant. The WeChat paths hand the bitmap straight to the
 * share manager and show a toast when it returns false. roundCorners stands apart from the others
 * and returns a new bitmap.
 */
package com.belsaren.android.footprint.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import com.belsaren.android.footprint.Manager.WechatShareManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import java.io.File
import java.io.FileOutputStream

/**
 * 轨迹分享图片：分享到微信会话/朋友圈、QQ、其他应用，保存到相册，圆角处理。
 */
object ImageShareUtils {

    /**
     * setPackage with this name limits the share intent to QQ, so only QQ can resolve it.
     */
    private const val QQ_PACKAGE = "com.tencent.mobileqq"

    fun shareToWeChat(context: Context, bitmap: Bitmap) {
        // A false result from shareImage is reported as WeChat not being installed; the Session
        // scene sends to a chat.
        if (!WechatShareManager.getInstance(context).shareImage(bitmap, SendMessageToWX.Req.WXSceneSession)) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show()
        }
    }

    fun shareToMoments(context: Context, bitmap: Bitmap) {
        // Same as shareToWeChat, but the Timeline scene posts to Moments.
        if (!WechatShareManager.getInstance(context).shareImage(bitmap, SendMessageToWX.Req.WXSceneTimeline)) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show()
        }
    }

    fun shareToQQ(context: Context, bitmap: Bitmap) {
        // The PNG is written to the cache first; the intent is then restricted to QQ.
        val intent = imageSendIntent(context, bitmap).setPackage(QQ_PACKAGE)
        // resolveActivity returns null when no installed QQ activity accepts the intent; returning
        // here avoids an ActivityNotFoundException from startActivity.
        if (intent.resolveActivity(context.packageManager) == null) {
            Toast.makeText(context, "未安装QQ", Toast.LENGTH_SHORT).show()
            return
        }
        context.startActivity(intent)
    }

    fun shareToOther(context: Context, bitmap: Bitmap) {
        val chooser = Intent.createChooser(imageSendIntent(context, bitmap), "分享到")
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
        // Activity context keeps the chooser in its own task.
        if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    /** 保存到系统相册（Pictures 目录），结果以 Toast 提示 */
    fun saveToGallery(context: Context, bitmap: Bitmap) {
        val values = ContentValues().apply {
            // The name carries the current millis, for example footprint_123.png, so repeated
            // saves do not share a name.
            put(MediaStore.Images.Media.DISPLAY_NAME, "footprint_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // RELATIVE_PATH exists only from Android 10 (Q); older versions use the MediaStore
            // default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val resolver = context.contentResolver
        // insert returns null when the row cannot be created; saved is then false without opening
        // any stream.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        // saved is true only if a URI exists, the stream opens and compress returns true; a null
        // stream or any exception counts as failure.
        val saved = uri != null && try {
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
        } catch (e: Exception) {
            false
        }
        Toast.makeText(context, if (saved) "已保存到相册" else "保存失败", Toast.LENGTH_SHORT).show()
    }

    /** 返回四角为 radiusPx 圆角的新图片 */
    fun roundCorners(bitmap: Bitmap, radiusPx: Float): Bitmap {
        // ARGB_8888 carries alpha, so pixels outside the rounded rectangle stay transparent.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // The rectangle equals the bitmap bounds, so the shader copies the source pixel for pixel
        // inside the rounded shape; a radius of 0 gives a plain copy.
        Canvas(output).drawRoundRect(
            RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), radiusPx, radiusPx, paint
        )
        return output
    }

    /** 把图片写入缓存目录，经 ${applicationId}.fileprovider 共享 */
    private fun imageSendIntent(context: Context, bitmap: Bitmap): Intent {
        val file = File(context.cacheDir, "share_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The authority must match a FileProvider authority the app declares, otherwise
        // getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        return Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the receiving app open the content URI without storage
            // permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
