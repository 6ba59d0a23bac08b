/*
 * Draws a restore-purchases row inside a lazy list and runs the restore through the payment
 * service. The service's restorePurchases(Context, String, Function1) method is found by
 * reflection. Its callback goes to onRestoreResult, which on success launches restorePurchases in
 * the given scope, and on failure clears isRestoring and shows a toast. isRestoring both disables
 * the button and blocks repeat clicks while a restore is pending.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.service.ServiceMarker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VipRestoreItemContent(
    private val scope: CoroutineScope,
    private val userManager: UserManager,
    private val context: Context,
    private val onBackClick: () -> Unit,
    private val paymentService: ServiceMarker,
    private val isGoogleChannel: Boolean,
    private val isRestoring: androidx.compose.runtime.MutableState<Boolean>,
) {
    /**
     * Because this is a LazyItemScope extension, it can only be called from inside a lazy list
     * item.
     */
    @Composable
    fun LazyItemScope.Content() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Clicks do nothing while a restore is running or when the channel is not Google,
            // although in the second case the button itself stays enabled. The request id is
            // RESTORE_ followed by the current time in milliseconds. getMethod matches only a
            // public method with exactly these parameter types. Any exception reaches the catch
            // block, including one thrown inside the invoked method, which reflection wraps.
            TextButton(
                onClick = {
                    if (isRestoring.value || !isGoogleChannel) return@TextButton
                    isRestoring.value = true
                    val requestId = "RESTORE_${System.currentTimeMillis()}"
                    try {
                        // restorePurchases is looked up at runtime, since not every payment service offers it
                        paymentService.javaClass
                            .getMethod(
                                "restorePurchases",
                                Context::class.java,
                                String::class.java,
                                Function1::class.java
                            )
                            .invoke(
                                paymentService,
                                context,
                                requestId,
                                { result: Result<Unit> ->
                                    onRestoreResult(
                                        scope,
                                        context,
                                        userManager,
                                        onBackClick,
                                        isRestoring,
                                        result
                                    )
                                }
                            )
                    } catch (e: Exception) {
                        // Clearing the flag enables the button again. The toast is posted to the
                        // UI thread and is skipped if the context is not a ComponentActivity.
                        isRestoring.value = false
                        (context as? ComponentActivity)?.let { activity ->
                            activity.runOnUiThread { showRestoreFailure(activity, e) }
                        }
                    }
                },
                enabled = !isRestoring.value,
            ) {
                // RestoreButtonContent receives isRestoring and is invoked with the button's
                // RowScope as its receiver.
                RestoreButtonContent(isRestoring).invoke(this)
            }
        }
    }

    companion object {
        /**
         * A Toast has to be shown on the main thread, which is why callers wrap this in
         * runOnUiThread.
         */
        internal fun showToast(activity: ComponentActivity, message: String) {
            Toast.makeText(
                activity,
                message,
                Toast.LENGTH_SHORT
            ).show()
        }

        /**
         * Handles the result passed back by restorePurchases. On success the flag is not cleared
         * here. It is handed on to restorePurchases, which runs in scope.
         */
        internal fun onRestoreResult(
            scope: CoroutineScope,
            context: Context,
            userManager: UserManager,
            onBackClick: () -> Unit,
            isRestoring: androidx.compose.runtime.MutableState<Boolean>,
            result: Result<Unit>,
        ) {
            if (result.isSuccess) {
                scope.launch {
                    restorePurchases(
                        userManager,
                        context,
                        onBackClick,
                        isRestoring
                    )
                }
            } else {
                // Only the failure path clears the flag here, which lets the user retry.
                isRestoring.value = false
                // A failure without a message falls back to this fixed text.
                val message = result.exceptionOrNull()?.message ?: "Restore failed"
                (context as? ComponentActivity)?.let { activity ->
                    activity.runOnUiThread { showToast(activity, message) }
                }
            }
        }

        /**
         * Used when looking up or invoking restorePurchases throws, for example when the payment
         * service has no such method.
         */
        internal fun showRestoreFailure(activity: ComponentActivity, e: Exception) {
            Toast.makeText(
                activity,
                "Restore not supported: ${e.message}",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
