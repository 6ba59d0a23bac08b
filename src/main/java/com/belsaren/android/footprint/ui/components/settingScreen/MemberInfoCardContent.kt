/*
 * Picks the member card body from the current login state and connects its clicks to shared state
 * or to activity launches. A logged-in user gets LoggedInContent: tapping the header raises
 * showLogoutDialog, and the VIP action opens VipSubscriptionActivity. Every other state gets
 * NotLoggedInContent. Each branch shows the same lifetime totals and loading flag, read from the
 * MutableState holders passed in.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.belsaren.android.footprint.model.LoginState
import com.belsaren.android.footprint.ui.components.LoginActivity
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity

import kotlin.Unit
import kotlin.jvm.functions.Function3

/**
 * 会员信息卡片内容
 */
internal class MemberInfoCardContent(
    private val refreshTrigger: Int,
    private val context: Context,
    private val loginState: State<LoginState>,
    private val totalTrackPoints: MutableState<Long>,
    private val totalDistance: MutableState<Double>,
    private val totalDays: MutableState<Long>,
    private val isLoading: MutableState<Boolean>,
    private val showLogoutDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // fillMaxSize with TopStart pins the chosen content to the top-left of the space the card
        // gives it.
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The login state is read during composition, so when it changes this block recomposes
            // and the content is swapped.
            when (val state = loginState.value) {
                is LoginState.LoggedIn -> {
                    // totalDuration is fed from totalDays, so the duration shown for a logged-in
                    // user is a count of days.
                    LoggedInContent(
                        model = state.user,
                        totalTracks = totalTrackPoints.value,
                        totalDistance = totalDistance.value,
                        totalDuration = totalDays.value,
                        loading = isLoading.value,
                        onHeaderClick = {
                            showLogoutDialog.value = true
                        },
                        onVipClick = {
                            context.startActivity(Intent(context, VipSubscriptionActivity::class.java))
                        }
                    )
                }
                is LoginState.LoggingIn -> {
                    // While a login is in progress the card looks like the logged-out one, but its
                    // click is empty, so tapping cannot open a second login screen from here.
                    NotLoggedInContent(
                        totalTracks = totalTrackPoints.value,
                        totalDistance = totalDistance.value,
                        totalDuration = totalDays.value,
                        loading = isLoading.value,
                        refreshKey = refreshTrigger
                    ) {
                    }
                }
                is LoginState.LoginError, is LoginState.NotLoggedIn -> {
                    // An error and a plain logged-out state share this branch, so after a failed
                    // login the same tap opens LoginActivity again to retry.
                    NotLoggedInContent(
                        totalTracks = totalTrackPoints.value,
                        totalDistance = totalDistance.value,
                        totalDuration = totalDays.value,
                        loading = isLoading.value,
                        refreshKey = refreshTrigger
                    ) {
                        context.startActivity(Intent(context, LoginActivity::class.java))
                    }
                }
            }
        }
    }
}
