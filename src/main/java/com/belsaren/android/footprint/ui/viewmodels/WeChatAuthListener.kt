/*
 * Turns the WeChat SDK's QR-code login callbacks into state on WeChatScanViewModel by writing its
 * internal _status, _errorMessage and _qrCode flows. The SDK first calls onAuthGotQrcode with the
 * image bytes, then onQrcodeScanned once the code is scanned, then onAuthFinish with the outcome.
 * On success, onAuthFinish trades the auth code with the backend inside viewModelScope and stores
 * the reply through UserManager. The view model's isRebindMode is read only when the result
 * arrives, so it picks between the rebind and login calls at that moment.
 */
package com.belsaren.android.footprint.ui.viewmodels

import com.belsaren.android.footprint.api.ApiService
import android.app.Application
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.belsaren.android.footprint.Manager.UserManager
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * startWeChatAuth builds a new instance for each auth attempt and passes it the view model it
 * reports to.
 */
internal class WeChatAuthListener(private val viewModel: WeChatScanViewModel) : OAuthListener {

    override fun onAuthFinish(errCode: OAuthErrCode?, authCode: String?) {
        // 授权码不写入日志，只记录是否存在
        Log.d(viewModel.logTag, "onAuthFinish: errCode=$errCode, authCode=${if (authCode != null) "<redacted>" else null}")
        // A null errCode is treated as WechatAuth_Err_NormalErr, so it reaches the else branch and
        // shows "授权失败: null".
        when (errCode ?: OAuthErrCode.WechatAuth_Err_NormalErr) {
            OAuthErrCode.WechatAuth_Err_OK -> {
                // The SDK may report OK without a usable code, so a null or empty code still ends
                // in Error.
                if (authCode.isNullOrEmpty()) {
                    viewModel._errorMessage.value = "授权成功但未获取到Code"
                    viewModel._status.value = ScanStatus.Error
                    return
                }
                // ✅ 用授权code调用后端登录接口或重绑接口，换取 accessToken
                Log.d(viewModel.logTag, "loginWithCode called, isRebindMode=${viewModel.isRebindMode}")
                // The backend exchange runs in viewModelScope, so it is cancelled if the view
                // model is cleared and the status then never leaves its pre-result value.
                viewModel.viewModelScope.launch {
                    try {
                        val userManager = UserManager.getInstance(viewModel.getApplication<Application>())
                        if (viewModel.isRebindMode) {
                            // ✅ 重绑模式：调用 rebindWechat 接口
                            Log.d(viewModel.logTag, "Calling rebindWechat API...")
                            // ANDROID_ID becomes "unknown" both when the lookup returns null and
                            // when it throws.
                            val deviceId = try {
                                Settings.Secure.getString(viewModel.getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
                            } catch (e: Exception) {
                                "unknown"
                            }
                            // The device brand, not the model name, is sent in the phoneModel
                            // argument.
                            val phoneModel = Build.BRAND
                            // The network call runs on the IO dispatcher, and the flow writes
                            // below run after control returns to viewModelScope's main-thread
                            // dispatcher.
                            val response = withContext(Dispatchers.IO) {
                                ApiService.rebindWechat(authCode, deviceId, phoneModel)
                            }
                            // A null rebind reply means the code maps to the account already
                            // signed in, so the current session is kept and the status still
                            // becomes Success.
                            if (response != null) {
                                userManager.saveLoginResponse(response)
                                Log.d(viewModel.logTag, "Rebind success, new user: ${response.user.id}")
                            } else {
                                // ✅ 绑定同一账号，无需处理
                                Log.d(viewModel.logTag, "Rebind returned null - account unchanged")
                            }
                        } else {
                            // ✅ 正常登录模式
                            Log.d(viewModel.logTag, "Calling wechatLogin API...")
                            val deviceId = try {
                                Settings.Secure.getString(viewModel.getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
                            } catch (e: Exception) {
                                "unknown"
                            }
                            val application = viewModel.getApplication<Application>()
                            // If the package lookup fails or has no version name, "1.0" is sent
                            // instead.
                            val versionName = try {
                                application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: "1.0"
                            } catch (e: Exception) {
                                Log.e("VersionManager", "获取版本名称失败", e)
                                "1.0"
                            }
                            val phoneModel = Build.BRAND
                            val response = withContext(Dispatchers.IO) {
                                ApiService.loginWithWechat(authCode, deviceId, versionName, phoneModel)
                            }
                            // The login reply is saved straight away with no null branch, unlike
                            // the rebind path.
                            userManager.saveLoginResponse(response)
                            Log.d(viewModel.logTag, "Login success, user: ${response.user.id}")
                        }
                        // This is reached only when neither branch threw, so Success always
                        // follows a saved or unchanged session.
                        viewModel._status.value = ScanStatus.Success
                    } catch (e: Exception) {
                        Log.e(viewModel.logTag, "Login/Rebind with code failed", e)
                        viewModel._errorMessage.value = if (viewModel.isRebindMode) {
                            "更换绑定失败: ${e.message}"
                        } else {
                            "登录失败: ${e.message}"
                        }
                        viewModel._status.value = ScanStatus.Error
                    }
                }
            }
            // Cancel has its own status, so the UI can tell a user refusal apart from a failure.
            OAuthErrCode.WechatAuth_Err_Cancel -> {
                viewModel._errorMessage.value = "用户取消授权"
                viewModel._status.value = ScanStatus.Cancel
            }
            // A timeout maps to Expired, which startScanLogin does not block, so a refresh can
            // restart the flow.
            OAuthErrCode.WechatAuth_Err_Timeout -> {
                viewModel._errorMessage.value = "二维码已过期，请刷新"
                viewModel._status.value = ScanStatus.Expired
            }
            else -> {
                viewModel._errorMessage.value = "授权失败: $errCode"
                viewModel._status.value = ScanStatus.Error
            }
        }
    }

    /**
     * Only imgBuf is used to show the code; qbarPic is just logged.
     */
    override fun onAuthGotQrcode(qbarPic: String?, imgBuf: ByteArray?) {
        Log.d(viewModel.logTag, "onAuthGotQrcode: qbarPic=$qbarPic, imgBufSize=${imgBuf?.size}")
        if (imgBuf != null) {
            try {
                val qrCodeBitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.size)
                viewModel._qrCode.value = qrCodeBitmap
                viewModel._status.value = ScanStatus.ShowQRCode
            } catch (e: Exception) {
                Log.e(viewModel.logTag, "Decode bitmap failed", e)
                viewModel._errorMessage.value = "二维码解析失败"
                viewModel._status.value = ScanStatus.Error
            }
        } else {
            viewModel._errorMessage.value = "获取二维码失败: 数据为空"
            viewModel._status.value = ScanStatus.Error
        }
    }

    override fun onQrcodeScanned() {
        Log.d(viewModel.logTag, "onQrcodeScanned")
        // This marks an in-between state; the final outcome still arrives through onAuthFinish.
        viewModel._status.value = ScanStatus.Scanned
    }
}
