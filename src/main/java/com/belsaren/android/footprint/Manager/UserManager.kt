/*
 * Keeps the signed-in account as separate fields stored through PreferenceDelegate and mirrors
 * them into loginStateFlow as a LoginState. login, rebind and saveLoginResponse write a whole
 * UserModel through saveUserModel, then publish LoggedIn and reset both failure counters.
 * saveTokens and updateVipStatus rewrite only part of the account and republish only when a user
 * id is stored. clearSession blanks the account fields, publishes NotLoggedIn and resets map,
 * running and guest-membership data; deleteAccount and refreshSession call it. A non-empty userId
 * is the only test for being logged in.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import com.belsaren.android.footprint.api.ApiException
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.model.LoginState
import com.belsaren.android.footprint.model.UserModel
import com.belsaren.android.footprint.prefs.AppPrefs
import com.belsaren.android.footprint.service.impl.WechatLoginService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import theme.MapDisplayTypeState
import delegate.PreferenceDelegate

/**
 * 用户管理类
 * 单例模式管理用户登录状态和用户信息
 */
class UserManager(private val context: Context) {

    /**
     * Each field is read and written through PreferenceDelegate under its key, with the given
     * default when nothing is stored; an empty userId means no account.
     */
    private var userId: String by PreferenceDelegate(context, "user_id", "")
    private var userNickname: String by PreferenceDelegate(context, "user_nickname", "")
    private var userAvatar: String by PreferenceDelegate(context, "user_avatar", "")
    private var userIsVip: Boolean by PreferenceDelegate(context, "user_is_vip", false)
    private var userVipExpireTime: Long by PreferenceDelegate(context, "user_vip_expire_time", 0L)
    private var userLoginTime: Long by PreferenceDelegate(context, "user_login_time", 0L)
    private var bearerToken: String by PreferenceDelegate(context, "user_bearer_token", "")
    private var refreshToken: String by PreferenceDelegate(context, "user_refresh_token", "")
    private var tokenExpiresIn: Int by PreferenceDelegate(context, "user_token_expires_in", 0)
    private var refreshExpiresIn: Int by PreferenceDelegate(context, "user_refresh_expires_in", 0)
    /**
     * Counts refreshSession failures caused by non-API exceptions; reaching 3 clears the session.
     * Successful login, rebind, saveLoginResponse and saveTokens set it back to 0.
     */
    private var refreshFailureCount: Int by PreferenceDelegate(context, "user_refresh_failure_count", 0)

    /**
     * Computed once at construction from the stored fields. It must stay below the delegated
     * properties, because Kotlin initialises properties in declaration order and currentUser()
     * reads them.
     */
    val  loginStateFlow: MutableStateFlow<LoginState> = MutableStateFlow(
            if (userId.isNotEmpty()) LoginState.LoggedIn(currentUser()) else LoginState.NotLoggedIn
        )
    /** 对外只读暴露，防外部直接写值 */
    val loginStateSource: StateFlow<LoginState> = loginStateFlow.asStateFlow()

    companion object {
        // Makes the write inside the synchronized block visible to threads that read instance
        // without the lock.
        @Volatile
        private var instance: UserManager? = null

        fun getInstance(context: Context): UserManager {
            return instance ?: synchronized(this) {
                // Only the application context is kept, so the singleton holds no Activity.
                instance ?: UserManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * The session is cleared only when the server call succeeds. Any thrown exception is returned
     * as a failure instead of propagating, so callers inspect the Result alone.
     */
    suspend fun deleteAccount(): Result<Boolean> {
        if (!isLoggedIn()) {
            return Result.failure(Exception("用户未绑定微信"))
        }

        return try {
            val result = ApiService.deleteAccount()

            result.fold(
                onSuccess = {
                    // 清除用户数据
                    clearSession()
                    Result.success(true)
                },
                onFailure = { error ->
                    Result.failure(error ?: Exception("删除账号失败"))
                }
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Builds a fresh snapshot from the stored fields on each call; with no account it holds empty
     * strings, zeros and false.
     */
    fun currentUser(): UserModel = UserModel(
        id = userId,
        nickname = userNickname,
        avatar = userAvatar,
        isVip = userIsVip,
        vipExpireTime = userVipExpireTime,
        loginTime = userLoginTime,
        bearerToken = bearerToken,
        refreshToken = refreshToken,
        expiresIn = tokenExpiresIn,
        refreshExpiresIn = refreshExpiresIn
    )

    /**
     * 使用登录响应数据绑定用户（内部转换为 UserModel）
     *
     * loginTime 取 System.currentTimeMillis()。
     */
    fun saveLoginResponse(response: ApiService.LoginResponse) {
        // A null nickname or avatar becomes an empty string, because the stored fields are
        // non-null.
        val userModel = UserModel(
            id = response.user.id,
            nickname = response.user.nickname ?: "",
            avatar = response.user.avatarUrl ?: "",
            isVip = response.user.isVip,
            vipExpireTime = response.user.vipExpireTime,
            loginTime = System.currentTimeMillis(),
            bearerToken = response.bearerToken,
            refreshToken = response.refreshToken,
            expiresIn = response.expiresIn,
            refreshExpiresIn = response.refreshExpiresIn,
        )
        saveUserModel(userModel)
        loginStateFlow.value = LoginState.LoggedIn(userModel)
        // Zeroing both counters keeps failures from an earlier session from counting against the
        // new one.
        val membershipCheckManager = MembershipCheckManager.getInstance(context)
        membershipCheckManager.consecutiveFailures = 0
        refreshFailureCount = 0
    }
    
    /**
     * 检查用户是否已登录
     */
    fun isLoggedIn(): Boolean {
        return userId.isNotEmpty()
    }
    
    /**
     * 检查 VIP 是否有效（含游客模式判断）
     * 未登录时委托给 GuestMembershipManager 统一判断，登录用户检查 VIP 过期时间
     */
    val isVip2: Boolean
        get()  {
            if (!isLoggedIn()) return GuestMembershipManager.getInstance(context).isVip()
            val user = currentUser()
            // A stored VIP flag counts only while the expiry time is still in the future, so a
            // flag with expiry 0 means not VIP.
            return user.isVip && user.vipExpireTime > System.currentTimeMillis()
        }
    
    /**
     * 微信登录并绑定账号
     */
    suspend fun login(): Boolean {
        // LoggingIn is published first so observers can show progress; each return below, and each
        // caught exception, replaces it with LoggedIn or LoginError.
        loginStateFlow.value = LoginState.LoggingIn
        return try {
            val wechatLoginService = WechatLoginService()
            val wechatLoginManager = WechatLoginManager.getInstance(context)
            // Checked before any login call, so nothing is attempted without the client app.
            val isInstallWx = wechatLoginManager.api.isWXAppInstalled
            if (!isInstallWx) {
                loginStateFlow.value = LoginState.LoginError("未安装必要的应用客户端")
                return false
            }
            val result = wechatLoginService.login(context)
            
            if (result.isSuccess) {
                val userModel = result.getOrThrow()
                saveUserModel(userModel)
                loginStateFlow.value = LoginState.LoggedIn(userModel)
                val membershipCheckManager = MembershipCheckManager.getInstance(context)
                membershipCheckManager.consecutiveFailures = 0
                refreshFailureCount = 0
                true
            } else {
                val error = result.exceptionOrNull()
                val errorMessage = error?.message ?: "绑定失败"
                loginStateFlow.value = LoginState.LoginError(errorMessage)
                false
            }
        } catch (e: Exception) {
            val errorMessage = e.message ?: "绑定失败"
            loginStateFlow.value = LoginState.LoginError(errorMessage)
            false
        }
    }

    /**
     * Map type and running model are reset to 0, and the guest VIP expiry and orders are removed,
     * so the next user, or guest, starts from defaults.
     */
    fun clearSession() {
        this.userId = ""
        this.userNickname = ""
        this.userAvatar = ""
        this.userIsVip = false
        this.userVipExpireTime = 0
        this.userLoginTime = 0
        this.bearerToken = ""
        this.refreshToken = ""
        this.tokenExpiresIn = 0
        this.refreshExpiresIn = 0
        loginStateFlow.value = LoginState.NotLoggedIn
        val prefs = AppPrefs.sharedInstance
        prefs.mapDisplayType = 0 // 重置地图类型
        prefs.runningModel = 0
        // Any exception from the update is swallowed so the guest cleanup below still runs.
        try {
            MapDisplayTypeState.update(0)
        } catch (e: Exception) {
        }
        val guestManager = GuestMembershipManager.getInstance(context)
        guestManager.prefs.edit()
            .remove("vip_expire_time")
            .remove("guest_orders")
            .apply()
    }

    /**
     * Follows the same state and counter steps as login, but calls rebind on the service.
     */
    suspend fun rebind(): Boolean {
        loginStateFlow.value = LoginState.LoggingIn
        return try {
            val wechatLoginService = WechatLoginService()
            val wechatLoginManager = WechatLoginManager.getInstance(context)
            val isInstallWx = wechatLoginManager.api.isWXAppInstalled
            if (!isInstallWx) {
                loginStateFlow.value = LoginState.LoginError("未安装必要的应用客户端")
                return false
            }
            val rebindResult = wechatLoginService.rebind(context)

            if (rebindResult.isFailure) {
                val error = rebindResult.exceptionOrNull()
                val errorMessage = error?.message ?: "绑定失败"
                loginStateFlow.value = LoginState.LoginError(errorMessage)
                return false
            }

            val newUserModel = rebindResult.getOrThrow()

            // Local records (tracks, running sessions) carry no user id, so a rebind only switches
            // the stored account.
            saveUserModel(newUserModel)
            loginStateFlow.value = LoginState.LoggedIn(newUserModel)

            val manager = MembershipCheckManager.getInstance(context)
            manager.consecutiveFailures = 0
            refreshFailureCount = 0
            true
        } catch (e: Exception) {
            val errorMessage = e.message ?: "绑定失败"
            loginStateFlow.value = LoginState.LoginError(errorMessage)
            false
        }
    }


    /**
     * Returns false after clearing the session when no refresh token is stored. On success,
     * saveTokens stores the new tokens, resets the failure count and returns true.
     */
    fun refreshSession(isForceRelogin: Boolean): Boolean? {
        return try {
            val user = currentUser()

            if (user.refreshToken.isEmpty()) {
                clearSession()
                return false
            }

            val response = ApiService.refreshToken(user.refreshToken)

            saveTokens(
                expiresIn = response.expiresIn,
                refreshExpiresIn = response.refreshExpiresIn,
                bearerToken = response.bearerToken,
                refreshToken = response.refreshToken
            )
            true
        } catch (e: ApiException) {
            // 接口异常时清除会话
            clearSession()
            false
        } catch (e: Exception) {
            // A forced relogin does not count. Otherwise failures accumulate across calls: with
            // two already stored, a third makes the count 3 and clears the session. An
            // ApiException clears it at once.
            if (!isForceRelogin) {
                refreshFailureCount++
                if (refreshFailureCount >= 3) {
                    clearSession()
                }
            }
            false
        }
    }

    /**
     * 保存用户模型（直接存储 UserModel）
     */
    fun saveUserModel(userModel: UserModel) {
        userId = userModel.id
        userNickname = userModel.nickname
        userAvatar = userModel.avatar
        userIsVip = userModel.isVip
        userVipExpireTime = userModel.vipExpireTime
        userLoginTime = userModel.loginTime
        bearerToken = userModel.bearerToken
        refreshToken = userModel.refreshToken
        tokenExpiresIn = userModel.expiresIn
        refreshExpiresIn = userModel.refreshExpiresIn
    }

    fun saveTokens(
        expiresIn: Int,
        refreshExpiresIn: Int,
        bearerToken: String,
        refreshToken: String
    ) {
        this.bearerToken = bearerToken
        this.refreshToken = refreshToken
        this.tokenExpiresIn = expiresIn
        this.refreshExpiresIn = refreshExpiresIn
        this.refreshFailureCount = 0
        // The login time is set to the refresh moment, not the original sign-in.
        this.userLoginTime = System.currentTimeMillis()
        // Publishing only when a user id exists keeps a token write without an account from
        // showing a logged-in state.
        if (isLoggedIn()) {
            loginStateFlow.value = LoginState.LoggedIn(currentUser())
        }
    }

    /**
     * Stored even when no one is logged in, but published only for a logged-in user.
     */
    fun updateVipStatus(vipExpireTime: Long, isVip: Boolean) {
        userIsVip = isVip
        userVipExpireTime = vipExpireTime
        if (isLoggedIn()) {
            loginStateFlow.value = LoginState.LoggedIn(currentUser())
        }
    }

}
