/*
 * WiFi network callback that keeps the owner's lastSsid current and runs its whitelist check
 * again; it does nothing while enableWifiAutoGpsControl is off.
 */
package com.belsaren.android.footprint.location

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.os.Build
import app.prefs.PrefsStore

class WifiNetworkCallback(
    private val owner: WifiAutoGpsManager
) : ConnectivityManager.NetworkCallback() {

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        val prefs = PrefsStore.getSharedInstance()
        // On Android Q and later the SSID comes from the capabilities' WifiInfo. Before Q, or when
        // that value is not valid, it falls back to reading it through the owner's getCurrentSsid.
        if (prefs.enableWifiAutoGpsControl && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            // 获取 SSID
            val ssid = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                (networkCapabilities.transportInfo as? WifiInfo)?.ssid
            } else {
                null
            }

            // 如果获取不到 SSID，使用当前已获取的 SSID
            val validSsid = if (WifiAutoGpsManager.isValidSsid(ssid)) ssid else owner.getCurrentSsid()

            // 只有 SSID 有效且与上次记录不同时才记录
            if (WifiAutoGpsManager.isValidSsid(validSsid) && owner.lastSsid != validSsid) {
                owner.lastSsid = validSsid
                owner.logger.writeLogAsync("WifiAutoGpsManager: 已连接 WiFi: $validSsid")
            }

            // The check runs on every capabilities change, even when the SSID is unchanged or
            // unreadable.
            owner.checkWhitelist()
        }

    }

    /**
     * Clearing lastSsid before the check makes checkWhitelist resume updates if they were paused.
     */
    override fun onLost(network: Network) {
        super.onLost(network)
        val prefs = PrefsStore.getSharedInstance()
        if (!prefs.enableWifiAutoGpsControl) return
        owner.lastSsid?.let {
            owner.logger.writeLogAsync("WifiAutoGpsManager: WiFi 已断开 (上次连接: $it)")
            owner.lastSsid = null
        }

        owner.checkWhitelist()
    }
}
