/*
 * Part of the local servers in stubs/servers, which stand in for outside services in runs and
 * tests: the name=value pairs of a URL query or a urlencoded form, decoded.
 */
package servers

import java.net.URLDecoder

fun queryParams(raw: String?): Map<String, String> = (raw ?: "").split("&").filter { '=' in it }.associate {
    val (k, v) = it.split("=", limit = 2)
    URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
}
