/*
 * Groups the newest version code, the lowest accepted code and a download URL.
 */
package com.belsaren.android.footprint.model

data class VersionConfig(
    val latestVersionCode: Int,
    val minVersionCode: Int,
    val downloadUrl: String
)
