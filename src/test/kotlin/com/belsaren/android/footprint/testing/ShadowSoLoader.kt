package com.belsaren.android.footprint.testing

import io.realm.kotlin.jvm.SoLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/**
 * Realm's native library binds to one class loader per JVM, and each Robolectric sandbox is
 * another: every sandbox loads its own temporary copy.
 */
@Implements(SoLoader::class)
class ShadowSoLoader {
    @Implementation
    fun load() {
        val copy = File.createTempFile("librealmc", ".so").apply { deleteOnExit() }
        SoLoader::class.java.getResourceAsStream("/jni/linux/librealmc.so")!!.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        }
        System.load(copy.absolutePath)
    }
}
