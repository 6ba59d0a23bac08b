/*
 * Holds a user's profile, VIP status and token pair, and derives expiry and refresh checks by
 * comparing loginTime plus each lifetime with the current clock, so results shift over time
 * without any field changing.
 */
package com.belsaren.android.footprint.model

data class UserModel(
    val id: String = "",
    val openid: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val isVip: Boolean = false,
    val vipExpireTime: Long = 0, // ms
    val loginTime: Long = 0, // ms
    val bearerToken: String = "",
    val refreshToken: String = "",
    val tokenType: String = "Bearer",
    val expiresIn: Int = 0, // seconds
    val refreshExpiresIn: Int = 0, // seconds
) {
    fun getAuthorizationHeader(): String = "$tokenType $bearerToken"

    // ===== Token 到期检查 =====

    val isAccessTokenExpired: Boolean
        get() = System.currentTimeMillis() >= loginTime + (expiresIn * 1000L)

    /**
     * True within three days of access expiry; with expiresIn of 604800 seconds it turns true four
     * days after loginTime.
     */
    val isAccessTokenNearExpiry: Boolean
        get() = System.currentTimeMillis() + 3L * 24 * 60 * 60 * 1000 >= loginTime + (expiresIn * 1000L)

    val isRefreshTokenExpired: Boolean
        get() = System.currentTimeMillis() >= loginTime + (refreshExpiresIn * 1000L)

    // ===== 刷新决策 =====

    val isTimeForDailyRefresh: Boolean
        get() = System.currentTimeMillis() - loginTime >= 3L * 24 * 60 * 60 * 1000

    val isVipValid: Boolean
        get() = isVip && vipExpireTime > System.currentTimeMillis()
}
