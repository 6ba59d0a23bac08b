/*
 * A closed set of login states: only LoggedIn carries a user, and only LoginError carries a
 * message.
 */
package com.belsaren.android.footprint.model

sealed class LoginState {
    object NotLoggedIn : LoginState() // 未登录/登出
    object LoggingIn : LoginState() // 登录中
    data class LoggedIn(val user: UserModel) : LoginState() // 已登录，携带用户数据
    data class LoginError(val message: String) : LoginState() // 登录失败

}
