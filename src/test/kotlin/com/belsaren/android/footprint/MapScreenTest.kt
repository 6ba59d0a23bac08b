package com.belsaren.android.footprint

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.testing.click
import com.belsaren.android.footprint.testing.node
import com.belsaren.android.footprint.testing.settle
import com.belsaren.android.footprint.testing.texts
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import io.realm.kotlin.ext.query
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.abs

/** Issue 4 (the main map: engine, track, time filters) and the server-free jobs of issue 5. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MapScreenTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = PrefsStore.getSharedInstance()
    private val realm get() = RealmModelManager.getInstance(app).realm

    @Before
    fun startup() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // The screen animates without end (carousel, BLE dot): frames come only as the clock moves.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        prefs.privacyPolicyAccepted = true
        prefs.guidPageShown = true
    }

    /** Ten points a minute apart from 09:00 of the day [daysAgo] back, walking north from [lat],[lng]. */
    private fun seed(daysAgo: Long, lat: Double, lng: Double, n: Int = 10): List<StepDataRealmModel> {
        val zone = ZoneId.systemDefault()
        val day = LocalDate.now(zone).minusDays(daysAgo)
        val start = day.atTime(9, 0).atZone(zone).toEpochSecond()
        val points = (0 until n).map { i ->
            StepDataRealmModel().apply {
                dataTime = start + i * 60
                latitude = lat + i * 0.001
                longitude = lng
                altitude = 50.0
                speed = 1.5
                year = day.year
                this.day = day.dayOfMonth
                dayOfThisyear = day.dayOfYear
            }
        }
        runBlocking { RealmModelManager.getInstance(app).saveStepDataList(points) }
        return points
    }

    /** Runs the main looper for [millis] of its clock while giving Realm's and the loaders' threads real time. */
    private fun pause(millis: Long = 1000) = repeat((millis / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(30)
    }

    private fun launch(international: Boolean): Activity {
        prefs.mapUseInternationalMap = international
        val activity = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        pause(4000)
        return activity
    }

    /** A finger tap at window coordinates (the map's control buttons read raw pointer input). */
    private fun Activity.tapAt(x: Float, y: Float, target: View = window.decorView) {
        val t = SystemClock.uptimeMillis()
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle()
    }

    private fun Activity.tap(text: String) {
        val b = node(text).boundsInWindow
        tapAt(b.center.x, b.center.y)
        pause()
    }

    @Test
    fun detailPanelListsYearsDaysAndTheDaysPoints() {
        val today = seed(0, 39.90, 116.40)
        val activity = launch(international = false)

        activity.tap(app.getString(R.string.map_control_detail_desc))
        pause(2000)
        activity.click(LocalDate.now().year.toString())
        pause(1000)
        val d = LocalDate.now()
        activity.click(String.format("%02d", d.monthValue) + app.getString(R.string.date_unit_month) +
            String.format("%02d", d.dayOfMonth) + app.getString(R.string.date_unit_day))
        pause(2000)
        assertTrue(activity.texts().any { it == app.getString(R.string.data_point_total_count) + today.size })
    }
}
