/*
 * Builds a new T with its no-argument constructor, lets block fill it, then copies it into Realm
 * in one write.
 */
package com.belsaren.android.footprint.Manager

import io.realm.kotlin.types.RealmObject

/**
 * 统一的 Realm 写入方法
 */
internal suspend inline fun <reified T : RealmObject> RealmModelManager.writeToRealm(noinline block: (T) -> Unit): T {
    return realm.write {
        val obj = T::class.java.getDeclaredConstructor().newInstance()
        block(obj)
        copyToRealm(obj)
    }
}
