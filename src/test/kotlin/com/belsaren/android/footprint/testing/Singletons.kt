package com.belsaren.android.footprint.testing

import java.lang.reflect.Field

/** A singleton's static holder, named `instance` or `INSTANCE` by its class. */
fun singletonField(cls: Class<*>): Field =
    (cls.declaredFields.firstOrNull { it.name == "instance" } ?: cls.getDeclaredField("INSTANCE")).apply { isAccessible = true }

/** The app's singletons outlive a Robolectric test: the next getInstance builds each anew, on this test's app. */
fun forgetSingletons(vararg classes: Class<*>) = classes.forEach { singletonField(it).set(null, null) }
