/*
 * Shows the privacy-policy screen; agreeing records consent, enables the Tencent map and location
 * SDKs and hands off to GuideActivity, while declining just closes the activity.
 */
package com.belsaren.android.footprint

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import app.prefs.PrefsStore
import com.belsaren.android.footprint.ui.components.privacyPolicy.privacyPolicyScreen
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer

class PrivacyPolicyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Same mapping as the other activities: modes 5, 7 or 0, or a failed read, give
        // Theme_FootPrint, and anything else gives the light variant.
        val themeResId = try {
            val themeMode = PrefsStore.getSharedInstance().themeMode()
            when (themeMode) {
                5, 7 -> R.style.Theme_FootPrint
                0 -> R.style.Theme_FootPrint
                else -> R.style.Theme_FootPrint_Light
            }
        } catch (e: Exception) {
            R.style.Theme_FootPrint
        }
        setTheme(themeResId)
        super.onCreate(savedInstanceState)
        setContent {
            // Agreement is passed to TencentMapInitializer before start is called, and the
            // activity finishes after launching GuideActivity so back does not return here; onDeny
            // stores nothing, so privacyPolicyAccepted keeps its previous value.
            privacyPolicyScreen(
                onAgree = {
                    PrefsStore.getSharedInstance().privacyPolicyAccepted = true
                    TencentMapInitializer.setAgreePrivacy(this, true)
                    TencentMapInitializer.start(this)
                    MyApplication.getInstance().setTencentLocationPrivacyAgreed()
                    startActivity(Intent(this, GuideActivity::class.java))
                    finish()
                },
                onDeny = {
                    finish()
                }
            )
        }
    }
}
