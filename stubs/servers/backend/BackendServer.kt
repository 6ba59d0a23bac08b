/*
 * Stands in for the app's own backend (ApiService's https://api.example, GUIDE §5): its sign-in and
 * billing are plain stand-ins — nobody signs in (WeChat login, rebind, token refresh/verify and the
 * QR-login signature answer a failure in the {"message": …} shape the app reads), and every order
 * stays unpaid. Plans and the version config come from the settings file beside it
 * (backend.json, class path servers/backend/backend.json). Guest membership is looked up by device
 * id: no device is a member. A JDK HttpServer on 127.0.0.1 (port 0); the app reaches it through
 * its pref api_base_url (see [pointApp]). Baidu's token routes (/api/baidu/…) are handed on to the
 * Baidu Netdisk replacement where [baiduUrl] names it (stubs/servers/baidu).
 */
package servers.backend

import android.content.Context
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import delegate.PreferenceDelegate
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.Collections
import servers.queryParams

class BackendServer : AutoCloseable {

    /** The settings file: "plans" and "version_config" (a test may change them, as an operator would). */
    val settings: JSONObject = JSONObject(
        BackendServer::class.java.classLoader!!.getResource("servers/backend/backend.json")!!.readText()
    )

    /** An order as the backend keeps it: by account (bearer token) or by guest device id. */
    data class Order(val outTradeNo: String, val planId: String, val owner: String, val native: Boolean,
                     var status: String = "NOTPAY")

    val orders: MutableList<Order> = Collections.synchronizedList(mutableListOf())

    /** Accounts by bearer token. Nobody signs in here, so it starts empty; only test code adds one. */
    val accounts: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())

    /** Every request as "METHOD path", in order. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    /** Points the app's backend setting (pref api_base_url, read by ApiService.BASE_URL) here. */
    fun pointApp(context: Context) {
        context.getSharedPreferences(PreferenceDelegate.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString("api_base_url", baseUrl).commit()
    }

    /**
     * Where the backend's Baidu token routes (/api/baidu/…) are answered: the Baidu Netdisk
     * replacement (stubs/servers/baidu), which issues the codes they trade. Unset: not served.
     */
    @Volatile var baiduUrl: String? = null

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimEnd('/')
        requests.add("${ex.requestMethod} $path")
        baiduUrl?.takeIf { path.startsWith("/api/baidu/") }?.let { return forward(ex, it + path) }
        val query = queryParams(ex.requestURI.rawQuery)
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val account = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { accounts[it] }
        val (code, answer) = when {
            path in signInPaths -> fail(403, "登录服务不可用")
            path == "/auth/account" && ex.requestMethod == "DELETE" ->
                if (account == null) fail(401, "登录已失效") else {
                    accounts.values.remove(account); 200 to JSONObject().put("message", "账号已删除")
                }
            path == "/billing/plans" -> 200 to JSONObject().put("plans", settings.getJSONArray("plans"))
            path == "/guest/membership" -> 200 to membership(false)
            path == "/billing/member/status" ->
                if (account == null) fail(401, "登录已失效") else 200 to membership(true)
            path == "/webpay/guest-order" -> order(body.optString("planId"), "device:" + body.optString("deviceId"), false)
            path == "/api/v2/guest-subscription/create-native" ->
                order(body.optString("plan_id"), "device:" + body.optString("device_id"), true)
            path == "/billing/subscription/order" || path == "/billing/subscription/order/native" ->
                if (account == null) fail(401, "登录已失效")
                else order(body.optString("plan_id"), "account:$account", path.endsWith("native"), created = 201)
            path.startsWith("/guest/order/") && path.endsWith("/status") -> {
                val o = find(path.removePrefix("/guest/order/").removeSuffix("/status"), "device:" + query["device_id"])
                if (o == null) fail(404, "订单不存在") else 200 to JSONObject()
                    .put("order", JSONObject().put("status", o.status).put("paid_at", "").put("transaction_id", ""))
                    .put("trade_state", o.status).put("is_paid", false).put("expire_time", 0)
                    .put("subscription_updated", false)
            }
            path.startsWith("/billing/orders/") && path.endsWith("/status") -> {
                val o = account?.let { find(path.removePrefix("/billing/orders/").removeSuffix("/status"), "account:$it") }
                if (o == null) fail(if (account == null) 401 else 404, "订单不存在") else 200 to JSONObject()
                    .put("order", JSONObject().put("status", o.status))
                    .put("payment_info", JSONObject().put("trade_state", o.status).put("trade_state_desc", "未支付")
                        .put("transaction_id", "").put("success_time", ""))
                    .put("subscription_updated", false)
            }
            path == "/guest/bind" ->
                if (account == null) fail(401, "登录已失效") else 200 to JSONObject().put("bound", false)
            path == "/billing/google/verify" -> 200 to JSONObject().put("success", false).put("message", "购买凭证无效")
            else -> fail(404, "接口不存在")
        }
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun forward(ex: HttpExchange, url: String) {
        val to = URL(url).openConnection() as HttpURLConnection
        to.requestMethod = ex.requestMethod
        to.setRequestProperty("Content-Type", ex.requestHeaders.getFirst("Content-Type") ?: "application/json")
        val body = ex.requestBody.readBytes()
        if (body.isNotEmpty()) { to.doOutput = true; to.outputStream.use { it.write(body) } }
        val bytes = ((if (to.responseCode < 400) to.inputStream else to.errorStream)?.use { it.readBytes() }) ?: ByteArray(0)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(to.responseCode, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private val signInPaths = setOf("/auth/wechat/login", "/auth/wechat/rebind", "/auth/refresh", "/auth/verify", "/auth/scan/signature")

    private fun fail(code: Int, message: String) = code to JSONObject().put("message", message)

    private fun membership(account: Boolean) = JSONObject().put("is_vip", false)
        .put(if (account) "vip_expire_time" else "expire_time", 0).put("days_remaining", 0)
        .put("version_config", settings.getJSONObject("version_config"))

    private fun plan(planId: String): JSONObject? {
        val plans: JSONArray = settings.getJSONArray("plans")
        return (0 until plans.length()).map { plans.getJSONObject(it) }.firstOrNull { it.getString("planId") == planId }
    }

    private fun find(outTradeNo: String, owner: String) =
        synchronized(orders) { orders.firstOrNull { it.outTradeNo == outTradeNo && it.owner == owner } }

    private fun order(planId: String, owner: String, native: Boolean, created: Int = 200): Pair<Int, JSONObject> {
        val plan = plan(planId) ?: return fail(400, "套餐不存在")
        val o = Order("FP%d%04d".format(System.currentTimeMillis() / 1000, orders.size + 1), planId, owner, native)
        orders.add(o)
        val answer = JSONObject().put("order_id", orders.size).put("out_trade_no", o.outTradeNo)
            .put("duration_days", plan.getInt("period_days"))
            .put("plan", JSONObject().put("duration_days", plan.getInt("period_days")))
        if (native) answer.put("code_url", "weixin://wxpay/bizpayurl?pr=${o.outTradeNo}")
        else answer.put("prepay_id", "wx" + o.outTradeNo)
        return created to answer
    }
}
