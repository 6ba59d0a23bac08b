package com.belsaren.android.footprint

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.prefs.PrefsStore
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration
import servers.backend.BackendServer
import servers.baidu.BaiduServer
import servers.geocode.GeocodeServer
import servers.weather.WeatherServer

/**
 * Starts the app in Robolectric as a tap on its icon would (or the activity named by
 * -Dstart.activity, with -Dstart.extras=key=value,...; -Dstart.returning=true for a later start),
 * follows each activity it opens and writes a picture of each window to target/screens/. Run by
 * `mvn -Pstart`, not by the test suite. The app's outside services are the local servers of
 * stubs/servers on 127.0.0.1, started and pointed at before the app is created: nothing the
 * started app asks leaves this machine.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        private lateinit var backend: BackendServer
        private lateinit var baidu: BaiduServer
        private lateinit var weather: WeatherServer

        @BeforeClass @JvmStatic
        fun startServers() {
            backend = BackendServer()
            baidu = BaiduServer().apply { pointApp() }
            // The backend answers the app (membership, plans, version config) and hands Baidu's token routes on.
            backend.baiduUrl = baidu.baseUrl
            System.setProperty("footprint.api.base_url", backend.baseUrl)
            weather = WeatherServer().apply { pointApp() }
            println("StartApp: backend (membership, plans, version config) at ${backend.baseUrl}")
            println("StartApp: Baidu Netdisk (files, sign-in) at ${baidu.baseUrl}")
            println("StartApp: weather (sea-level pressure) at ${weather.baseUrl}")
        }

        @AfterClass @JvmStatic
        fun stopServers() {
            println("StartApp: the backend answered ${backend.requests}")
            listOf(backend, baidu, weather).forEach { it.close() }
        }
    }

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        GeocodeServer().use { geocode -> geocode.pointApp(app); start(app, geocode) }
    }

    private fun start(app: Application, geocode: GeocodeServer) {
        println("StartApp: place search and reverse geocoding at ${geocode.baseUrl}")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        if (System.getProperty("start.returning") == "true") {
            // A later start: the privacy policy was agreed and the guide shown on an earlier run, so
            // the app starts its services as MyApplication.onCreate does then.
            PrefsStore.getSharedInstance().privacyPolicyAccepted = true
            PrefsStore.getSharedInstance().guidPageShown = true
            (app as MyApplication).initServices()
        }
        val name = System.getProperty("start.activity").orEmpty()
        var intent: Intent? = if (name.isEmpty()) {
            app.packageManager.getLaunchIntentForPackage(app.packageName)
        } else {
            Intent().setClassName(app, if (name.startsWith(".")) app.packageName + name else name)
        }
        System.getProperty("start.extras").orEmpty().split(',').filter { '=' in it }.forEach {
            val (k, v) = it.split('=', limit = 2)
            when {
                v == "true" || v == "false" -> intent!!.putExtra(k, v.toBoolean())
                v.toLongOrNull() != null -> intent!!.putExtra(k, v.toLong())
                else -> intent!!.putExtra(k, v)
            }
        }
        val out = File("target/screens").apply { mkdirs() }
        // Frames come every 16 ms as the clock moves, as on a device: a screen that animates without
        // end (the globe, the map's carousel) is drawn as it stands after a few seconds.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        var step = 0
        while (intent != null && step < 8) {
            val component = intent.component
            if (component == null) {
                println("StartApp: the app asks another app for ${intent.action}")
                break
            }
            val cls = Class.forName(component.className).asSubclass(Activity::class.java)
            println("StartApp: opening ${cls.name}")
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            repeat(80) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }
            picture(activity, File(out, "%02d-%s.png".format(++step, cls.simpleName)))
            intent = shadowOf(app).nextStartedActivity
        }
    }

    /** The window as PixelCopy renders it (the map's TextureView included); a plain draw where PixelCopy can't. */
    private fun picture(activity: Activity, file: File) {
        val view = activity.window.decorView
        try {
            val w = view.width.takeIf { it > 0 } ?: 1080
            val h = view.height.takeIf { it > 0 } ?: 1920
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            var copied = false
            runCatching {
                PixelCopy.request(activity.window, bitmap, { copied = it == PixelCopy.SUCCESS }, Handler(Looper.getMainLooper()))
                shadowOf(Looper.getMainLooper()).idle()
            }.onFailure { println("StartApp: PixelCopy failed (${it.javaClass.simpleName}: ${it.message}); drawing the views") }
            if (!copied) view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("StartApp: wrote ${file.absolutePath}")
        } catch (e: Throwable) {
            println("StartApp: this machine can't draw the window (${e.javaClass.simpleName}: ${e.message}); the app still runs")
        }
    }
}
