/*
 * Drives WeChat QR-code sign-in or account rebinding for a screen. startScanLogin fetches a
 * signature from the server and hands it to startWeChatAuth, which starts the SDK's DiffDevOAuth
 * session and attaches a WeChatAuthListener. That listener writes into the internal flows, and the
 * UI reads them through the read-only status, qrCode and errorMessage. isRebindMode has to be set
 * before the SDK reports its result, and onCleared detaches the SDK session.
 */
package com.belsaren.android.footprint.ui.viewmodels

import android.app.Application
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.api.getWechatScanSignature
import com.belsaren.android.footprint.config.FootprintConfig
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WeChatScanViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The mutable flows are internal so that WeChatAuthListener can write them, while callers
     * outside the module see only the read-only views.
     */
    internal val _status = MutableStateFlow<ScanStatus>(ScanStatus.Initial)
    val status = _status.asStateFlow()

    internal val _qrCode = MutableStateFlow<Bitmap?>(null)
    val qrCode = _qrCode.asStateFlow()

    internal val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage = _errorMessage.asStateFlow()

    // ✅ 重绑模式标记：true=重绑定，false=登录
    var isRebindMode = false

    val wxApi: IWXAPI
    /**
     * The SDK object is created lazily on the first attempt and reused by every later attempt.
     */
    internal var diffDevAuth: IDiffDevOAuth? = null
    /**
     * Replaced on each attempt, so only the newest listener is kept.
     */
    private var authListener: WeChatAuthListener? = null

    val logTag = "WeChatScanViewModel"

    init {
        // ✅ 注册微信AppID到IWXAPI
        wxApi = WXAPIFactory.createWXAPI(application, FootprintConfig.WECHAT_APP_ID, true)
        wxApi.registerApp(FootprintConfig.WECHAT_APP_ID)
        Log.d(logTag, "IWXAPI registered with appId: ${FootprintConfig.WECHAT_APP_ID}")
    }

    /**
     * 启动扫码登录流程
     * 1. 从服务器获取微信扫码登录签名
     * 2. 调用微信SDK发起授权
     * 3. 二维码由监听器写入 qrCode
     */
    fun startScanLogin() {
        Log.d(logTag, "=== startScanLogin called ===")
        Log.d(logTag, "Current status: ${_status.value}")
        // The guard stops duplicate starts. Any other status, such as Initial, Scanned, Expired,
        // Cancel, Error or Success, allows a restart.
        if (_status.value == ScanStatus.Loading || _status.value == ScanStatus.ShowQRCode) {
            Log.d(logTag, "Already loading or showing QR, skipping")
            return
        }

        // Resetting before the launch clears a stale QR image and error as soon as a new attempt
        // begins.
        _status.value = ScanStatus.Loading
        _errorMessage.value = null
        _qrCode.value = null

        viewModelScope.launch {
            Log.d(logTag, "Fetching signature from server...")
            val result = ApiService.getWechatScanSignature()
            if (result.isSuccess) {
                val signature = result.getOrThrow()
                Log.d(logTag, "=== Signature received ===")
                Log.d(logTag, "  appId: ${signature.appId}")
                Log.d(logTag, "  timestamp: ${signature.timestamp}")
                Log.d(logTag, "  noncestr: ${signature.noncestr}")
                Log.d(logTag, "  signature: ${signature.signature}")

                // ✅ 调用微信SDK，传入所有5个参数（含appId）
                startWeChatAuth(signature)
            }
            // exceptionOrNull is non-null only on failure, so exactly one of the two branches runs
            // for any result.
            result.exceptionOrNull()?.let { e ->
                Log.e(logTag, "Get signature failed", e)
                _errorMessage.value = "获取签名失败: ${e.message}"
                _status.value = ScanStatus.Error
            }
        }
    }

    /**
     * 调用微信扫码登录SDK
     * @param signature WechatScanSignature 包含 appId, timestamp, noncestr, signature
     */
    private fun startWeChatAuth(signature: ApiService.WechatScanSignature) {
        Log.d(logTag, "=== startWeChatAuth ===")

        if (diffDevAuth == null) {
            Log.d(logTag, "Creating DiffDevOAuth instance...")
            diffDevAuth = DiffDevOAuthFactory.getDiffDevOAuth()
            Log.d(logTag, "DiffDevOAuth instance created: ${diffDevAuth != null}")
        }

        // The property is copied into a local so that it can be smart-cast to non-null.
        val auth = diffDevAuth
        if (auth == null) {
            Log.e(logTag, "Failed to create DiffDevOAuth instance!")
            _errorMessage.value = "微信SDK初始化失败"
            _status.value = ScanStatus.Error
            return
        }

        // Any earlier session on the shared instance is stopped and its listeners removed, so old
        // callbacks cannot overwrite the new attempt's state.
        auth.stopAuth()
        diffDevAuth?.removeAllListeners()
        diffDevAuth?.detach()

        authListener = WeChatAuthListener(this)
        // The listener is both registered here and passed to auth() below.
        auth.addListener(authListener)

        Log.d(logTag, "Calling auth() with appId=${signature.appId}, noncestr=${signature.noncestr}")
        // Arguments go in the order appId, the "snsapi_userinfo" scope, noncestr, timestamp and
        // signature, all from the server response except the scope.
        val success = auth.auth(
            signature.appId,
            "snsapi_userinfo",
            signature.noncestr,
            signature.timestamp,
            signature.signature,
            authListener
        )

        Log.d(logTag, "auth() returned: $success")

        // A false result means the SDK never started, so no callbacks will arrive and the error
        // has to be set here.
        if (!success) {
            Log.e(logTag, "SDK auth() failed to start")
            _errorMessage.value = "启动微信授权失败"
            _status.value = ScanStatus.Error
        }
        // ✅ 成功时 onAuthGotQrcode 回调会将二维码设置到 _qrCode
    }

    override fun onCleared() {
        super.onCleared()
        // The SDK session is detached when the view model is destroyed; viewModelScope coroutines
        // are cancelled by the framework.
        diffDevAuth?.detach()
    }
}
