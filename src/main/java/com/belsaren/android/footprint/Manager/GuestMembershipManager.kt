/*
 * Stores a guest's membership state in a private SharedPreferences file as an expiry timestamp in
 * milliseconds, plus a JSON array of order records. Orders recorded locally and server responses
 * both write the same "vip_expire_time" key, and isVip compares that key against the current
 * clock. Because one key is shared, the most recent write decides membership. Callers reach one
 * process-wide instance through getInstance.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

/**
 * 前端游客会员状态管理器
 * 
 * 用途：处理游客模式下的会员状态管理
 * 
 * 功能：
 * - 记录游客订单
 * - 管理游客会员状态
 * 
 * 用法：
 * ```kotlin
 * GuestMembershipManager.getInstance(context).recordGuestOrder(expireTime, outTradeNo)
 * ```
 */
class GuestMembershipManager(context: Context) {
    /**
     * Holds two keys: "vip_expire_time" (a Long, 0 when never set) and "guest_orders" (a JSON
     * array string).
     */
    internal val prefs: SharedPreferences = context.getSharedPreferences(
        "guest_membership_prefs",
        Context.MODE_PRIVATE
    )
    
    /**
     * 游客下单时调用
     * @param expireTime 会员到期时间（毫秒），不大于 0 时本地顺延 1 天
     * @param outTradeNo 服务器返回的订单号
     */
    fun recordGuestOrder(expireTime: Long, outTradeNo: String) {
        val currentTime = System.currentTimeMillis()
        val currentExpireTime = prefs.getLong("vip_expire_time", 0)
        
        // 未提供到期时间时，从当前时间与原到期时间中较晚者起顺延 1 天
        val newExpireTime = if (expireTime > 0) {
            expireTime
        } else {
            // If the stored expiry E is still in the future, one day is added to E rather than to
            // now. For example, E = now + 5 days gives now + 6 days, while a stored 0 gives now +
            // 86,400,000 ms.
            maxOf(currentTime, currentExpireTime) + 24 * 60 * 60 * 1000L
        }
        
        // 更新 VIP 到期时间
        prefs.edit()
            .putLong("vip_expire_time", newExpireTime)
            .apply() // 异步写入，避免阻塞 UI
        
        // 记录订单（用于展示购买记录）
        val ordersJson = prefs.getString("guest_orders", "[]") ?: "[]"
        // A stored value that is not valid JSON is replaced by an empty array, so earlier entries
        // are dropped when this order is appended.
        val ordersArray = try {
            JSONArray(ordersJson)
        } catch (e: Exception) {
            JSONArray()
        }
        
        val orderObj = JSONObject().apply {
            put("out_trade_no", outTradeNo)
            // The day count is always stored as 0, and the record keeps the computed expiry
            // instead.
            put("plan_days", 0)
            put("paid_at", currentTime)
            put("expire_time", newExpireTime)
        }
        ordersArray.put(orderObj)
        
        // This is a second, separate apply, so the expiry write above is queued before the order
        // list write.
        prefs.edit()
            .putString("guest_orders", ordersArray.toString())
            .apply() // 异步写入，避免阻塞 UI
    }
    
    /**
     * 检查游客是否处于会员状态
     * @return 是否处于会员状态
     */
    fun isVip(): Boolean {
        val expireTime = prefs.getLong("vip_expire_time", 0)
        val currentTime = System.currentTimeMillis()
        // The comparison is strict, so an expiry equal to the current millisecond already counts
        // as not VIP, and a never-set 0 is never VIP.
        val isVip = expireTime > currentTime
        
        android.util.Log.d("GuestMembershipManager", "isVip() called: expireTime=$expireTime, currentTime=$currentTime, isVip=$isVip")
        
        return isVip
    }
    
    /**
     * 从服务器响应中更新 VIP 状态
     * 
     * @param vipExpireTime VIP 到期时间（毫秒）
     * @param isVip 服务器返回的会员状态
     */
    fun updateFromServerResponse(vipExpireTime: Long, isVip: Boolean) {
        android.util.Log.d("GuestMembershipManager", "updateFromServerResponse called: isVip=$isVip, expireTimeMs=$vipExpireTime")
        
        // Only a positive VIP response overwrites the stored expiry, and it may move it earlier. A
        // non-VIP or zero response leaves local state unchanged rather than clearing it.
        if (isVip && vipExpireTime > 0) {
            prefs.edit()
                .putLong("vip_expire_time", vipExpireTime)
                .apply() // 异步写入，避免阻塞 UI
            android.util.Log.d("GuestMembershipManager", "VIP status updated in SharedPreferences, new expireTime=$vipExpireTime")
        } else {
            android.util.Log.w("GuestMembershipManager", "VIP status NOT updated: isVip=$isVip, expireTimeMs=$vipExpireTime")
        }
    }
    
    companion object {
        @Volatile
        private var INSTANCE: GuestMembershipManager? = null
        
        /**
         * 获取 GuestMembershipManager 实例
         */
        fun getInstance(context: Context): GuestMembershipManager {
            // Double-checked locking on the companion object with a volatile field creates at most
            // one instance. The singleton holds the application context, not the caller's context.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: GuestMembershipManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
