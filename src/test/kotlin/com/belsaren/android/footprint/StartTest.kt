/*
 * Drives the app's start-up activities in Robolectric and checks where each one leads by reading
 * the next started activity from the application's shadow. Each test first runs the androidx
 * startup provider, then builds GuideActivity, PrivacyPolicyActivity or CrashActivity, presses
 * buttons found by their string resources and checks the PrefsStore flags, the Tencent map SDK's
 * privacy state, the permissions requested and the work enqueued. The privacy and guide flags live
 * in the shared PrefsStore, so tests that model a later start set them before building the guide.
 * The crash test turns System.exit into an exception so that the intent the handler starts can be
 * inspected afterwards.
 */
package com.belsaren.android.footprint

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import app.prefs.PrefsStore
import com.belsaren.android.footprint.crash.CrashActivity
import com.belsaren.android.footprint.crash.CrashHandler
import com.belsaren.android.footprint.testing.click
import com.belsaren.android.footprint.testing.settle
import com.belsaren.android.footprint.testing.texts
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.security.Permission

/** The app's start: privacy policy, guide, later starts and the crash screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = PrefsStore.getSharedInstance()

    @Before
    fun startup() {
        // Runs the androidx startup provider under the app's startup authority, so the
        // initializers it lists run before any activity is built, as they would at process start.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    /**
     * Each call takes one entry off the shadow's queue of started activities and gives its class
     * name, or null when nothing more was started.
     */
    private fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun firstStartShowsPrivacyPolicyAndAgreeOpensGuide() {
        // With neither flag set, building the guide forwards to the privacy policy and finishes
        // the guide itself.
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, intent.component!!.className)
        assertTrue(guide.isFinishing)

        // The policy screen is built from the very intent the guide started, so whatever that
        // intent carries reaches it.
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        settle()
        privacy.click(app.getString(R.string.privacy_btn_agree))

        // Agreeing must do three things together: store the flag, tell the Tencent map SDK the
        // terms were agreed, and start that SDK.
        assertTrue(prefs.privacyPolicyAccepted)
        assertTrue(TencentMapInitializer.getAgreePrivacy())
        assertTrue(TencentMapInitializer.isStarted())
        assertEquals(GuideActivity::class.java.name, nextStarted())
        assertTrue(privacy.isFinishing)
    }

    @Test
    fun denyClosesAndLeavesTheFlagUnset() {
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        settle()
        privacy.click(app.getString(R.string.privacy_btn_disagree))

        assertTrue(privacy.isFinishing)
        assertFalse(prefs.privacyPolicyAccepted)
        assertFalse(TencentMapInitializer.getAgreePrivacy())
        // Disagreeing starts nothing at all, not even the guide.
        assertNull(nextStarted())
    }

    @Test
    fun guideAsksForPermissionsAndLeavingItStartsTheServices() {
        // The policy is already agreed, so the guide shows its own pages instead of forwarding.
        prefs.privacyPolicyAccepted = true
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        settle()
        guide.click(app.getString(R.string.guide_btn_next))

        guide.click(app.getString(R.string.guide_perm_loc_btn))
        val foreground = shadowOf(guide).lastRequestedPermission
        // The guide asks for fine and coarse location under request code 1001.
        assertEquals(1001, foreground.requestCode)
        assertTrue(foreground.requestedPermissions.toList().containsAll(
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)))
        // Granted: the guide goes on to background location, after saying why.
        shadowOf(app).grantPermissions(*foreground.requestedPermissions)
        // The result is handed in by hand: IntArray(n) is all zeros, and 0 is
        // PackageManager.PERMISSION_GRANTED, so each permission reads as granted.
        guide.onRequestPermissionsResult(1001, foreground.requestedPermissions,
            IntArray(foreground.requestedPermissions.size))
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val background = shadowOf(guide).lastRequestedPermission
        // Background location comes only after the explanation dialog's positive button, under
        // request code 1002.
        assertEquals(1002, background.requestCode)
        assertTrue(Manifest.permission.ACCESS_BACKGROUND_LOCATION in background.requestedPermissions)

        guide.click(app.getString(R.string.import_photo_title))
        assertTrue(Manifest.permission.READ_MEDIA_IMAGES in shadowOf(guide).lastRequestedPermission.requestedPermissions)

        // Skipping the rest marks the guide as shown, opens the map and enqueues the membership
        // check as unique work exactly once.
        guide.click(app.getString(R.string.guide_btn_skip))
        assertTrue(prefs.guidPageShown)
        assertEquals(MainMapActivity::class.java.name, nextStarted())
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("membership_check_work").get()
        assertEquals(1, work.size)
    }

    @Test
    fun laterStartGoesStraightToTheMap() {
        prefs.privacyPolicyAccepted = true
        prefs.guidPageShown = true
        // With both flags set, the guide forwards straight to the map and finishes.
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        assertEquals(MainMapActivity::class.java.name, nextStarted())
        assertTrue(guide.isFinishing)
    }

    @Test
    fun crashOpensCrashScreenWithTheStackTrace() {
        val handler = CrashHandler(app as MyApplication)
        // checkExit throws instead of letting the JVM exit; checkPermission allows everything
        // else, including the call at 268 that removes this manager again.
        val exit = object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: Permission) {}
        }
        System.setSecurityManager(exit)
        try {
            // The handler starts the crash screen first and then tries to exit, which surfaces
            // here as the SecurityException.
            handler.uncaughtException(Thread.currentThread(), IllegalStateException("boom in test"))
        } catch (e: SecurityException) {
            // the handler ends the process after starting the crash screen
        } finally {
            // Removed in finally so that no later test runs under this manager.
            System.setSecurityManager(null)
        }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, intent.component!!.className)
        // The crash text travels in the extra_crash_info extra and includes the exception's
        // message.
        assertTrue(intent.getStringExtra("extra_crash_info")!!.contains("boom in test"))

        val crash = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
        settle()
        // The details button is what puts the stack trace on screen.
        crash.click("显示错误详情")
        assertTrue(crash.texts().any { "boom in test" in it })
    }
}
