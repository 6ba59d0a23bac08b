package com.belsaren.android.footprint

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SanityTest {
    @Test
    fun compose() {
        val a = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        a.setContent { Text("hi") }
        println("R app_name=" + a.getString(R.string.app_name) + " app=" + a.application.javaClass)
    }
}
