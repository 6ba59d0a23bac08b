package com.belsaren.android.footprint

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.ext.query
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

class Thing : RealmObject { @PrimaryKey var id: Long = 0; var name: String = "" }

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SanityTest {
    @Test
    fun compose() {
        val a = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        a.setContent { Text("hi") }
        val dir = a.filesDir.absolutePath
        val realm = Realm.open(RealmConfiguration.Builder(setOf(Thing::class)).directory(dir).build())
        realm.writeBlocking { copyToRealm(Thing().apply { id = 1; name = "x" }) }
        assertEquals(1, realm.query<Thing>().count().find())
        realm.close()
    }
}
