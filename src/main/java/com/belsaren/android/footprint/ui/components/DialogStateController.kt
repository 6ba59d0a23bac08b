/*
 * Builds the VIP subscription screen in Compose, along with the plan cards it lists and its
 * purchase dialogs. Most of the screen state lives in MutableState holders created in
 * VipSubscriptionScreen. These holders go straight to helper classes, which both read and write
 * them, while the screen reads them through property delegates, so a write from either side
 * recomposes the screen. On first composition a LaunchedEffect loads the plans, and the screen
 * shows a spinner, then either an error with a retry button or the plan list. Dialog flags are
 * plain booleans, and a lifecycle observer closes the notch dialog each time the screen resumes.
 */
package com.belsaren.android.footprint.ui.components

import android.app.Activity
import androidx.compose.runtime.MutableState
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.model.PaymentState
import com.belsaren.android.footprint.service.ServiceBase
import com.belsaren.android.footprint.service.impl.WechatPaymentService
import theme.AppTheme
import kotlin.math.roundToInt

@Composable
fun VipBenefitsCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A)),
    ) { }
}

@Composable
fun VipPlanCard(
    plan: ApiService.SubscriptionPlan,
    selected: Boolean,
    onClick: () -> Unit,
    isGoogle: Boolean,
) {
    // The check is exact, so only a 365-day plan gets the annual label, while showMultiplier below
    // covers any plan of 365 days or more. For example, a 730-day plan shows plan.name but still
    // gets the struck-through price.
    val isYear = plan.periodDays == 365
    val periodLabel = if (isYear) stringResource(R.string.vip_annual_plan_name) else plan.name
    // The description depends only on isGoogle, so every card in the same list shows the same
    // text.
    val descText = if (isGoogle) stringResource(R.string.vip_plan_desc_google) else stringResource(R.string.vip_plan_desc_normal)
    val showMultiplier = plan.periodDays >= 365
    // This is the higher reference price shown struck through. For example, priceYuan 99 on a
    // 365-day plan gives 148.5, which roundToInt turns into 149. The price actually charged is
    // still shown unscaled below.
    val displayPrice = (
        if (showMultiplier) plan.priceYuan * 1.5 else plan.priceYuan
    ).roundToInt()

    val cardModifier = Modifier
        .fillMaxWidth()
        .then(if (selected) Modifier.border(2.dp, AppTheme.ThemeColors.accent, RoundedCornerShape(12.dp)) else Modifier)

    Card(
        modifier = cardModifier.clip(RoundedCornerShape(12.dp)).clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) Color(0xFF1E2A3A) else Color(0xFF1A2332)
        ),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = periodLabel, color = Color.White)
            Text(text = descText, color = Color.Gray)
            if (showMultiplier) {
                Text(text = displayPrice.toString(), color = Color.Gray, textDecoration = TextDecoration.LineThrough)
            }
            // This price is always shown in the accent colour, whether or not a struck-through
            // reference price appears above it.
            Text(text = plan.priceYuan.toString(), color = AppTheme.ThemeColors.accent)
        }
    }
}

/** 对话框/开关状态的写入口（购买流程各片段共用） */
object DialogStateController {
    /**
     * Assigning value notifies every composable that reads this state, so the dialog it controls
     * appears or closes on the next recomposition.
     */
    fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    fun setToggleState(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    fun setFlagState(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }
}

@Composable
fun VipSubscriptionScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps the same manager and payment service instances across recompositions, so they
    // aren't rebuilt on every state change.
    val userManager = remember { UserManager.getInstance(context) }
    val wechatService = remember { WechatPaymentService() }
    val coroutineScope = rememberCoroutineScope()

    // The purchase pieces write these states directly, so they are held as MutableState and the
    // screen reads them through delegates.
    val plansState = remember { mutableStateOf(emptyList<ApiService.SubscriptionPlan>()) }
    val selectedPlanState = remember { mutableStateOf<ApiService.SubscriptionPlan?>(null) }
    val paymentState = remember { mutableStateOf<PaymentState>(PaymentState.Idle) }
    val isLoadingState = remember { mutableStateOf(true) }
    val loadErrorState = remember { mutableStateOf<String?>(null) }
    // This map is filled through the loader and read by the list builder, both of which receive it
    // as the same holder.
    val googlePrices = remember { mutableStateOf(emptyMap<String, ServiceBase>()) }
    // The purchase action starts as a no-op. It is held in a MutableState so the guest-warning
    // button and the list builder can replace it and later invoke whatever was stored.
    val startPurchase = remember { mutableStateOf<() -> Unit>({}) }
    val showGuestWarning = remember { mutableStateOf(false) }
    val showNativePayDialog = remember { mutableStateOf(false) }
    val nativePayOutTradeNo = remember { mutableStateOf("") }
    val nativePayCodeUrl = remember { mutableStateOf("") }
    val startNativePurchase = remember { mutableStateOf<() -> Unit>({}) }
    val isRestoring = remember { mutableStateOf(false) }
    // These delegates wrap the very holders passed to the helpers, so assigning availablePlans
    // here is the same write as plansState.value elsewhere.
    var availablePlans by plansState
    var selectedPlan by selectedPlanState
    var payState by paymentState
    var isLoading by isLoadingState
    var loadError by loadErrorState
    var isPurchasing by remember { mutableStateOf(false) }
    var showNotchDialog by remember { mutableStateOf(false) }
    var pendingNotchAction by remember { mutableStateOf<() -> Unit>({}) }
    var pendingPayAction by remember { mutableStateOf<() -> Unit>({}) }
    var showPayDialog by remember { mutableStateOf(false) }
    var wxPayPrepayId by remember { mutableStateOf("") }
    var wxPayPackageId by remember { mutableStateOf("") }

    // Keyed on Unit, this runs once while the screen stays composed. The 365-day plan is
    // preselected; a failure leaves the list empty and sets the error text instead.
    LaunchedEffect(Unit) {
        // The loader receives the holders rather than values and reports progress, errors and
        // results by writing them.
        VipPlansLoader(context, wechatService, isLoadingState, loadErrorState, plansState, selectedPlanState, googlePrices).load()
    }

    val lifecycleOwner = LocalLifecycleOwner.current

    // The effect is keyed on the lifecycle owner, so if the owner changes, the old observer is
    // removed before one is added to the new owner. onDispose also detaches it when the screen
    // leaves composition, so no callback writes to state after that.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Coming back to the screen, for example from another app, closes the notch dialog
                // without running pendingNotchAction.
                showNotchDialog = false
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    if (showNotchDialog) {
        // vivo devices get no dismiss button
        val notchDismissButton: (@Composable () -> Unit)? =
            if (Build.MANUFACTURER.equals("vivo", ignoreCase = true)) null
            else {
                {
                    // Only this cancel path runs pendingNotchAction. The confirm button and an
                    // outside dismiss just close the dialog.
                    TextButton(onClick = { showNotchDialog = false; pendingNotchAction() }) {
                        Text(stringResource(android.R.string.cancel), color = Color.Gray)
                    }
                }
            }
        AlertDialog(
            onDismissRequest = { showNotchDialog = false },
            confirmButton = {
                TextButton(onClick = { showNotchDialog = false }) {
                    Text(stringResource(R.string.vip_got_it), color = Color.White)
                }
            },
            dismissButton = notchDismissButton,
            title = { Text(stringResource(R.string.vip_notch_attention_title)) },
            text = { Text(stringResource(R.string.vip_notch_attention_message)) },
            containerColor = Color(0xFF1E2A3A),
            titleContentColor = Color.White,
            textContentColor = Color.White,
        )
    }

    // The dialog needs both the flag and a non-empty prepay id, so setting showPayDialog alone
    // shows nothing. Any way of closing it also resets payState to Idle.
    if (showPayDialog && wxPayPrepayId.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = { showPayDialog = false; payState = PaymentState.Idle },
            confirmButton = {
                TextButton(onClick = { showPayDialog = false; payState = PaymentState.Idle }) {
                    Text(stringResource(R.string.btn_yes), color = Color.White)
                }
            },
            title = { Text(stringResource(R.string.vip_payment_dialog_title)) },
            text = {
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(R.string.vip_payment_dialog_body), textAlign = TextAlign.Center)
                }
            },
            containerColor = Color(0xFF1E2A3A),
            titleContentColor = Color.White,
            textContentColor = Color.White,
        )
    }

    // Guests are warned before buying: the membership then belongs to this device only.
    if (showGuestWarning.value) {
        AlertDialog(
            onDismissRequest = { showGuestWarning.value = false },
            confirmButton = { VipGuestWarningButton(showGuestWarning, startPurchase).Content() },
            dismissButton = { GuestWarningLoginButton(context, showGuestWarning) },
            title = { Text(stringResource(R.string.vip_guest_warning_title)) },
            text = { Text(stringResource(R.string.vip_guest_warning_message)) },
            containerColor = Color(0xFF1E2A3A),
            titleContentColor = Color.White,
            textContentColor = Color.White,
        )
    }

    // Pay by QR code: the dialog shows the order's code and polls its status until it closes.
    if (showNativePayDialog.value) {
        AlertDialog(
            onDismissRequest = { DialogStateController.setToggleState(showNativePayDialog, false); payState = PaymentState.Idle },
            confirmButton = { NativePayDismissButton(showNativePayDialog, paymentState) },
            title = { VipNativePayTitle() },
            text = {
                VipSubscriptionScreenContent(context, userManager, onBack, nativePayCodeUrl, nativePayOutTradeNo, showNativePayDialog, paymentState).invoke()
            },
            containerColor = Color(0xFF1E2A3A),
            titleContentColor = Color.White,
            textContentColor = Color.White,
        )
    }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0F1419)), contentAlignment = Alignment.TopStart) {
        // Only one of the three bodies shows at a time. Loading wins over an error, and the list
        // appears only when neither applies.
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                    CircularProgressIndicator(color = AppTheme.ThemeColors.accent)
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(text = stringResource(R.string.vip_loading_plans), color = Color.Gray)
                }
            }
        } else if (loadError != null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                    // The fallback is needed because loadError is a delegated local, so the null
                    // check above doesn't smart-cast it. It covers the value being read again.
                    Text(text = loadError ?: stringResource(R.string.vip_load_failed), color = Color.Red, textAlign = TextAlign.Center)
                    Spacer(modifier = Modifier.height(16.dp))
                    // Resetting the states alone wouldn't reload anything, because
                    // LaunchedEffect(Unit) doesn't run again. The reload comes from recreating the
                    // Activity, and that only happens when the context is an Activity.
                    Button(
                        onClick = {
                            isLoading = true
                            loadError = null
                            availablePlans = emptyList()
                            selectedPlan = null
                            (context as? Activity)?.recreate()
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = AppTheme.ThemeColors.accent),
                    ) {
                        Text(stringResource(R.string.btn_retry))
                    }
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp, 50.dp, 16.dp, 120.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The builder is invoked with this LazyListScope as its receiver and adds the list
                // items. It receives the shared holders so those items can start purchases and
                // open dialogs.
                VipSubscriptionLazyListBuilder(
                    plansState, selectedPlanState, googlePrices, context, userManager, wechatService, onBack,
                    paymentState, startPurchase, showGuestWarning, showNativePayDialog, nativePayOutTradeNo,
                    nativePayCodeUrl, startNativePurchase, coroutineScope, isRestoring
                ).invoke(this)
            }
        }
        // Being placed after the content in the Box, the back button is drawn on top at the bottom
        // centre in the loading, error and list states alike.
        BottomCloseButton(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 50.dp),
            text = stringResource(R.string.btn_back),
            onClick = onBack,
        )
    }
}
