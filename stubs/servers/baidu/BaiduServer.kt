/*
 * Stands in for Baidu Netdisk (GUIDE §5): the open platform's file API (pan host:
 * /rest/2.0/xpan/file method=list|precreate|create|filemanager opera=delete|move,
 * /rest/2.0/xpan/nas method=uinfo, /rest/2.0/xpan/multimedia method=filemetas), its upload host
 * (pcs host: /rest/2.0/pcs/superfile2 method=upload, and the dlink download), with a plain
 * sign-in stand-in: the OAuth page (/oauth/2.0/authorize) shows a one-time authorization code, and
 * the backend's Baidu routes (/api/baidu/exchange-token, /refresh-token, /revoke) trade it for a
 * token of the one stand-in account. No real account. A JDK HttpServer on 127.0.0.1 (port 0)
 * that keeps the uploaded files in memory; the app reaches it through its settings (system
 * properties footprint.baidu.pan_url / pcs_url / oauth_url and footprint.api.base_url, see
 * [pointApp]).
 */
package servers.baidu

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import servers.queryParams

class BaiduServer(val baiduName: String = "足迹用户", val netdiskName: String = "足迹网盘") : AutoCloseable {

    class StoredFile(val fsId: Long, val path: String, val bytes: ByteArray, val mtime: Long)

    /** The netdisk: file path -> file; folders are kept apart (a file's parents exist implicitly). */
    val files: MutableMap<String, StoredFile> = ConcurrentHashMap()
    val dirs: MutableSet<String> = ConcurrentHashMap.newKeySet<String>().apply { add("/") }

    private val codes = ConcurrentHashMap.newKeySet<String>()
    /** session_key -> its current access_token */
    val sessions: MutableMap<String, String> = ConcurrentHashMap()
    private val uploads = ConcurrentHashMap<String, ByteArray>()
    private val nextFsId = AtomicLong(1000)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            try { handle(ex) } catch (e: Exception) { send(ex, 500, JSONObject().put("error", e.toString())) }
        }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    /** Points the app's Baidu hosts and its backend at this server. */
    fun pointApp() {
        for (key in listOf("footprint.baidu.pan_url", "footprint.baidu.pcs_url", "footprint.baidu.oauth_url", "footprint.api.base_url")) {
            System.setProperty(key, baseUrl)
        }
    }

    /** Puts a file into the netdisk as another device would have. */
    fun store(path: String, bytes: ByteArray) {
        files[path] = StoredFile(nextFsId.incrementAndGet(), path, bytes, System.currentTimeMillis() / 1000)
    }

    private fun isDir(path: String) = path in dirs || (files.keys + dirs).any { it.startsWith(path.trimEnd('/') + "/") }

    private fun handle(ex: HttpExchange) {
        val q = queryParams(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes()
        val path = ex.requestURI.path.trimEnd('/')
        when (path) {
            "/oauth/2.0/authorize" -> {
                val code = UUID.randomUUID().toString().replace("-", "").take(16)
                codes.add(code)
                val page = "<html><body><p>授权码</p><p id=\"code\">$code</p></body></html>".toByteArray()
                ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
                ex.sendResponseHeaders(200, page.size.toLong()); ex.responseBody.use { it.write(page) }
            }
            "/api/baidu/exchange-token" -> {
                val code = JSONObject(String(body)).optString("code")
                if (!codes.remove(code)) return send(ex, 400, JSONObject().put("error", "invalid_grant"))
                val session = UUID.randomUUID().toString()
                sessions[session] = UUID.randomUUID().toString()
                send(ex, 200, token(session))
            }
            "/api/baidu/refresh-token" -> {
                val session = JSONObject(String(body)).optString("session_key")
                if (!sessions.containsKey(session)) return send(ex, 401, JSONObject().put("error", "invalid_session"))
                sessions[session] = UUID.randomUUID().toString()
                send(ex, 200, token(session))
            }
            "/api/baidu/revoke" -> {
                sessions.remove(JSONObject(String(body)).optString("session_key"))
                send(ex, 200, JSONObject().put("ok", true))
            }
            "/file/download" -> {
                val f = files.values.firstOrNull { it.fsId == q["fsid"]?.toLongOrNull() }
                if (!authorized(q) || f == null) { ex.sendResponseHeaders(404, -1); ex.close(); return }
                ex.sendResponseHeaders(200, f.bytes.size.toLong()); ex.responseBody.use { it.write(f.bytes) }
            }
            else -> {
                // Baidu answers a bad token with HTTP 200 and errno -6.
                if (!authorized(q)) return send(ex, 200, JSONObject().put("errno", -6))
                send(ex, 200, api(path, q["method"], q, formOrFile(ex, body)))
            }
        }
    }

    /**
     * The token never expires in this stub: expires_in is reported but never checked, so a token
     * stays valid until its session is refreshed or revoked, unlike Baidu, whose access tokens
     * lapse after that period.
     */
    private fun token(session: String) = JSONObject().put("access_token", sessions[session])
        .put("session_key", session).put("expires_in", 2592000)

    private fun authorized(q: Map<String, String>) = q["access_token"]?.let { it in sessions.values } == true

    private fun api(path: String, method: String?, q: Map<String, String>, form: Map<String, Any>): JSONObject {
        val ok = JSONObject().put("errno", 0)
        return when ("$path?$method") {
            "/rest/2.0/xpan/nas?uinfo" -> ok.put("baidu_name", baiduName).put("netdisk_name", netdiskName)
            "/rest/2.0/xpan/file?list" -> {
                val dir = (q["dir"] ?: "/").trimEnd('/')
                if (!isDir(dir.ifEmpty { "/" })) return JSONObject().put("errno", -9)
                // The list answer ignores Baidu's paging and ordering parameters (start, limit,
                // order) and returns every child at once, sorted by path, where Baidu pages the
                // list.
                val children = (files.keys + dirs).mapNotNull { p ->
                    p.removePrefix("$dir/").takeIf { it != p && it.isNotEmpty() }?.let { "$dir/" + it.substringBefore('/') }
                }.distinct().sorted()
                ok.put("list", JSONArray(children.map { p ->
                    val f = files[p]
                    JSONObject().put("path", p).put("server_filename", p.substringAfterLast('/'))
                        .put("isdir", if (f == null) 1 else 0).put("size", f?.bytes?.size ?: 0)
                        .put("fs_id", f?.fsId ?: 0).put("server_mtime", f?.mtime ?: 0)
                }))
            }
            "/rest/2.0/xpan/file?precreate" -> {
                val id = UUID.randomUUID().toString()
                uploads[id] = ByteArray(0)
                ok.put("path", form["path"]).put("uploadid", id).put("return_type", 1).put("block_list", JSONArray())
            }
            "/rest/2.0/pcs/superfile2?upload" -> {
                val id = q["uploadid"]
                val part = form["file"] as? ByteArray
                if (id == null || !uploads.containsKey(id) || part == null) return JSONObject().put("errno", 31299)
                // Each upload overwrites the stored bytes and partseq is ignored, so only a
                // one-part upload works in this stub, unlike Baidu, which joins several parts by
                // partseq; create likewise checks only the first block_list entry against the
                // whole file's MD5.
                uploads[id] = part
                ok.put("md5", md5(part))
            }
            "/rest/2.0/xpan/file?create" -> {
                val p = form["path"] as String
                if (form["isdir"] == "1") { dirs.add(p); return ok.put("path", p).put("isdir", 1) }
                val bytes = uploads.remove(form["uploadid"]) ?: return JSONObject().put("errno", 2)
                // The declared size and block list must match what was uploaded.
                if (bytes.size.toString() != form["size"] || JSONArray(form["block_list"] as String).optString(0) != md5(bytes)) {
                    return JSONObject().put("errno", 31363)
                }
                store(p, bytes)
                ok.put("path", p).put("fs_id", files[p]!!.fsId).put("size", bytes.size)
            }
            "/rest/2.0/xpan/file?filemanager" -> {
                val list = JSONArray(form["filelist"] as String)
                for (i in 0 until list.length()) {
                    // Only delete and move are served; other filemanager operations such as copy
                    // and rename, which Baidu supports, get errno 2 in this stub.
                    when (q["opera"]) {
                        "delete" -> {
                            val p = list.getString(i)
                            if (files.remove(p) == null) {
                                if (!dirs.remove(p)) return JSONObject().put("errno", -9)
                                files.keys.removeAll { it.startsWith("$p/") }
                            }
                        }
                        "move" -> {
                            val m = list.getJSONObject(i)
                            val f = files.remove(m.getString("path")) ?: return JSONObject().put("errno", -9)
                            val dest = m.getString("dest").trimEnd('/') + "/" + m.optString("newname", f.path.substringAfterLast('/'))
                            files[dest] = StoredFile(f.fsId, dest, f.bytes, f.mtime)
                        }
                        else -> return JSONObject().put("errno", 2)
                    }
                }
                ok
            }
            "/rest/2.0/xpan/multimedia?filemetas" -> {
                val ids = JSONArray(q["fsids"] ?: "[]").let { a -> (0 until a.length()).map { a.getLong(it) } }
                ok.put("list", JSONArray(files.values.filter { it.fsId in ids }.map {
                    JSONObject().put("fs_id", it.fsId).put("path", it.path).put("size", it.bytes.size)
                        .put("dlink", "$baseUrl/file/download?fsid=${it.fsId}")
                }))
            }
            else -> JSONObject().put("errno", 2)
        }
    }

    private fun md5(b: ByteArray) = MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) }

    /** A urlencoded form as strings, or a multipart form's one file part as bytes under its field name. */
    private fun formOrFile(ex: HttpExchange, body: ByteArray): Map<String, Any> {
        val type = ex.requestHeaders.getFirst("Content-Type") ?: return emptyMap()
        if (!type.startsWith("multipart/")) return queryParams(String(body))
        val boundary = "--" + type.substringAfter("boundary=").trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        val head = text.indexOf(boundary)
        val start = text.indexOf("\r\n\r\n", head) + 4
        val end = text.indexOf("\r\n$boundary", start)
        val name = Regex("name=\"([^\"]+)\"").find(text.substring(head, start))?.groupValues?.get(1) ?: "file"
        return mapOf(name to body.copyOfRange(start, end))
    }

    private fun send(ex: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
