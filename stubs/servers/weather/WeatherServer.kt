/*
 * Plain stand-in for the weather service (Open-Meteo's /v1/forecast) that SeaLevelPressureManager
 * asks for the local sea-level pressure and temperature: it answers every place with the current
 * values it holds (the standard atmosphere until a run or test sets others) and remembers each
 * request. A JDK HttpServer on 127.0.0.1 (port 0); the app reaches it through its setting, the
 * system property footprint.weather_url (see [pointApp]).
 */
package servers.weather

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.Collections
import servers.queryParams

class WeatherServer : AutoCloseable {
    /** Sea-level pressure (hPa) and temperature (°C) it reports. */
    @Volatile var pressureMsl = 1013.25
    @Volatile var temperature = 15.0

    /** The (latitude, longitude) of every forecast request, in order. */
    val requests: MutableList<Pair<Double, Double>> = Collections.synchronizedList(mutableListOf())

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v1/forecast") { ex ->
            val q = queryParams(ex.requestURI.rawQuery)
            requests.add(q.getValue("latitude").toDouble() to q.getValue("longitude").toDouble())
            val current = JSONObject()
            q["current"].orEmpty().split(',').forEach {
                when (it) {
                    "pressure_msl" -> current.put(it, pressureMsl)
                    "temperature_2m" -> current.put(it, temperature)
                }
            }
            val body = JSONObject().put("latitude", q["latitude"]).put("longitude", q["longitude"])
                .put("current", current).toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    /** Points the app's weather setting (system property footprint.weather_url) here. */
    fun pointApp() {
        System.setProperty("footprint.weather_url", baseUrl)
    }
}
