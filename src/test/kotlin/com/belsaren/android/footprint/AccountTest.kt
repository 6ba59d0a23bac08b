/*
 * Robolectric tests that drive the login screen, VIP purchase screen, membership check, update
 * dialog and drop-down alert against a local BackendServer. They assert on rendered text, started
 * activities, and the requests and orders the backend recorded. Each test sets the privacy-policy
 * and guide preferences before building anything. Teardown closes the backend and nulls self-typed
 * static fields by reflection, so the next test gets fresh instances bound to its own application.
 * waitFor polls the UI until a condition holds or fails with diagnostics.
 */
package com.belsaren.android.footprint

import android.app.Activity
import android.app.Application
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.browser.DeviceIdHelper
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.GuestMembershipManager
import com.belsaren.android.footprint.Manager.MembershipCheckManager
import com.belsaren.android.footprint.Manager.ToastUtils
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.Manager.WechatLoginManager
import com.belsaren.android.footprint.Manager.WechatPayManager
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.testing.allWindowNodes
import com.belsaren.android.footprint.testing.click
import com.belsaren.android.footprint.testing.clickInAnyWindow
import com.belsaren.android.footprint.testing.rebindComposeMainDispatcher
import com.belsaren.android.footprint.testing.prepareAnimatedScreens
import com.belsaren.android.footprint.testing.settle
import com.belsaren.android.footprint.testing.tapOnText
import com.belsaren.android.footprint.testing.texts
import com.belsaren.android.footprint.ui.components.DropdownAlert
import com.belsaren.android.footprint.ui.components.LoginActivity
import com.belsaren.android.footprint.ui.components.VersionUpdateDialogManager
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import servers.backend.BackendServer
import java.lang.reflect.Modifier

/** Account and membership: login, VIP screen, membership check, version update, drop-down alert. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Read on each access because Robolectric creates a new Application for every test.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each access returns whichever PrefsStore instance exists now, including one
     * rebuilt after forget() cleared the old one.
     */
    private val prefs get() = PrefsStore.getSharedInstance()
    private lateinit var backend: BackendServer

    @Before
    fun startup() {
        rebindComposeMainDispatcher()
        // Runs the androidx.startup initialisers by hand; the authority is packageName plus
        // ".androidx-startup", as androidx.startup declares it.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        prefs.privacyPolicyAccepted = true
        prefs.guidPageShown = true
        backend = BackendServer().apply { pointApp(app) }
    }

    /** App singletons keep the first test's context, and the activity callbacks are registered once per process. */
    @After
    fun forget() {
        backend.close()
        // Reset so the next test starts with SyncState disabled.
        SyncState.isEnabled = false
        for (c in listOf(PrefsStore::class.java, UserManager::class.java, MembershipCheckManager::class.java, GuestMembershipManager::class.java,
                WechatLoginManager::class.java, WechatPayManager::class.java)) {
            // Only static, non-final fields whose type is the class itself are nulled, the usual
            // instance holder of a getInstance singleton; final or differently typed statics
            // survive.
            c.declaredFields.filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) && it.type == c }
                .forEach { it.isAccessible = true; it.set(null, null) }
        }
        // The drop-down alert state is set to null so no alert carries into the next test.
        DropdownAlert.currentAlert.value = null
        VersionUpdateDialogManager.showDialog(null)
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        // Checks the condition up to 150 times, settling and then sleeping 50 ms between checks;
        // on timeout it fails with the recorded requests and all visible texts.
        repeat(150) { if (cond()) return; settle(100); Thread.sleep(50) }
        error("timed out waiting for $what; backend saw ${backend.requests}; texts ${allWindowNodes().flatMap { it.texts() }}")
    }

    /**
     * Matches when any text in any window node contains the string, so partial text and dialog
     * text both count.
     */
    private fun shown(text: String) = allWindowNodes().any { n -> n.texts().any { text in it } }

    /** Brings the app to the foreground as after the guide: its services and lifecycle observer start. */
    private fun foreground(): Activity {
        (app as MyApplication).initServices()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        settle()
        // Drains the started-activity queue, so later nextStartedActivity reads see only new
        // launches.
        while (shadowOf(app).nextStartedActivity != null) Unit
        return login
    }

    @Test
    fun loginReportsWeChatMissingQrLoginShowsTheBackendsRefusalAndBackCloses() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        settle()
        login.click(app.getString(R.string.login_btn_bind))
        waitFor("WeChat missing") { "未安装必要的应用客户端" in login.texts() }

        // The QR button's label is the scan_qr string followed by the bind string.
        login.click(app.getString(R.string.scan_qr) + app.getString(R.string.login_btn_bind))
        waitFor("the QR login's error") { shown("获取签名失败: 登录服务不可用") }
        // backend.requests holds "METHOD path" strings, which is the form these assertions compare
        // against.
        assertTrue("GET /auth/scan/signature" in backend.requests)
        assertFalse(UserManager.getInstance(app).isLoggedIn())

        login.click(app.getString(R.string.btn_back))
        assertTrue(login.isFinishing)
    }

    @Test
    @Config(qualifiers = "h1000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics, so a tap finds the agreement link
    fun vipScreenLoadsPlansWeChatPayReportsWeChatMissingQrOrderStaysUnpaidAndAgreementOpens() {
        prepareAnimatedScreens(app) // the pay button's spinner turns without end
        val vip = Robolectric.buildActivity(VipSubscriptionActivity::class.java).setup().get()
        waitFor("the plans") { "月度会员" in vip.texts() }
        assertTrue("GET /billing/plans" in backend.requests)
        // The 365-day plan is selected first; a tap selects another.
        assertTrue(app.getString(R.string.vip_upgrade_prefix) + "48.0" in vip.texts())
        vip.click("月度会员")
        // The buy button's label is the upgrade prefix plus the selected plan's price, 6.0 for the
        // monthly plan here.
        val buy = app.getString(R.string.vip_upgrade_prefix) + "6.0"
        assertTrue(buy in vip.texts())

        // Drained so that web below is the agreement launch and not an earlier start.
        while (shadowOf(app).nextStartedActivity != null) Unit
        vip.tapOnText(app.getString(R.string.vip_agreement_link))
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("https://docs.example/doc.html?t=use", web.getStringExtra(WebActivity.EXTRA_URL))

        // A guest is warned first; buying on takes the WeChat-missing path before any order.
        vip.click(buy)
        assertTrue(shown(app.getString(R.string.vip_guest_warning_title)))
        clickInAnyWindow(app.getString(R.string.vip_guest_warning_btn_ignore))
        waitFor("WeChat missing") { shown(app.getString(R.string.vip_error_no_payment_app)) }
        // The WeChat-missing path must stop before any order reaches the backend.
        assertTrue(backend.orders.isEmpty())

        // Native pay creates exactly one order (single() throws otherwise), and the client then
        // polls that order's status.
        vip.click(app.getString(R.string.vip_or_native_pay))
        waitFor("the order's status query") { backend.requests.any { it.startsWith("GET /guest/order/") } }
        val order = backend.orders.single()
        assertEquals("plan_month" to true, order.planId to order.native)
        assertTrue("GET /guest/order/${order.outTradeNo}/status" in backend.requests)
        assertTrue(shown(app.getString(R.string.vip_native_pay_scan_hint)))
        // Nothing pays the order, so it stays NOTPAY and the user does not become VIP.
        assertEquals("NOTPAY", order.status)
        assertFalse(UserManager.getInstance(app).isVip2)
        clickInAnyWindow(app.getString(R.string.btn_close))
        assertFalse(shown(app.getString(R.string.vip_native_pay_scan_hint)))
    }

    @Test
    fun membershipCheckOnResumeKeepsAnUnpaidOrderAndResetsTheGuestsMapStyle() {
        // runBlocking calls the suspend API directly, creating an unpaid guest order before the
        // app starts.
        val guestOrder = kotlinx.coroutines.runBlocking {
            ApiService.createGuestOrder(DeviceIdHelper.getDeviceId(app), "plan_month")
        }.getOrThrow()
        prefs.userVipOutTradeNo = guestOrder.outTradeNo
        // A non-zero style for the guest; the test expects the membership check to reset it to 0.
        prefs.mapDisplayType = 3

        foreground()
        // Waits for both the membership request and the style reset, since they may complete at
        // different times.
        waitFor("the guest status") { "GET /guest/membership" in backend.requests && prefs.mapDisplayType == 0 }
        assertTrue("GET /guest/order/${guestOrder.outTradeNo}/status" in backend.requests)
        assertEquals(guestOrder.outTradeNo, prefs.userVipOutTradeNo)
        assertFalse(UserManager.getInstance(app).isVip2)
    }

    @Test
    fun newerVersionShowsTheUpdateDialogAndIgnoreIsRemembered() {
        foreground()
        waitFor("the update dialog") { shown("发现新版本") }
        clickInAnyWindow("忽略此版本")
        // Ignoring stores the offered version code, which is 2 in the backend's data.
        assertEquals(2, prefs.ignoredVersionCode)
        assertFalse(shown("发现新版本"))
    }

    @Test
    fun forcedUpdateCannotBeDismissed() {
        // Raising min_version_code to 2 before foreground() makes the startup check treat the
        // update as forced.
        backend.settings.getJSONObject("version_config").put("min_version_code", 2)
        foreground()
        waitFor("the update dialog") { shown("此版本需要更新后才能继续使用") }
        assertFalse(shown("忽略此版本") || shown("稍后"))
        // Back on a forced dialog must leave it showing.
        ShadowDialog.getLatestDialog().onBackPressed()
        settle()
        assertTrue(shown("发现新版本"))
    }

    @Test
    fun dropdownAlertShowsOnTheCurrentActivityForThreeSeconds() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        settle()
        // Taken before the alert appears; the final check allows a 0.1 s margin below three
        // seconds.
        val shownAt = System.nanoTime()
        ToastUtils.showColoredMessage("会员已激活")
        settle(500)
        assertTrue("会员已激活" in login.texts())
        waitFor("the alert to go") { "会员已激活" !in login.texts() }
        assertTrue(System.nanoTime() - shownAt >= 2_900_000_000L)
    }
}
