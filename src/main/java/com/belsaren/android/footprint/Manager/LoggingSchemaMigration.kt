/*
 * Realm automatic schema migration that only prints the old and new schema version numbers to
 * standard output and leaves stored objects unchanged.
 */
package com.belsaren.android.footprint.Manager

import io.realm.kotlin.migration.AutomaticSchemaMigration

internal class LoggingSchemaMigration : AutomaticSchemaMigration {
    override fun migrate(migrationContext: AutomaticSchemaMigration.MigrationContext) {
        val ov = migrationContext.oldRealm.schemaVersion()
        val nv = migrationContext.newRealm.schemaVersion()
        val msg = "Realm迁移: 从版本 $ov 升级到 $nv"
        println(msg)
    }
}
