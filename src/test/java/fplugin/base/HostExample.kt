package fplugin.base

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: App starts from the manifest, then each call of -Dcalls, a JSON array of [method, arguments],
 * is delivered to BasePlugin as the Flutter engine would, and its reply printed on a line of its own.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        val host = TestHost()
        val calls = JSONArray(System.getProperty("calls") ?: "[]")
        for (i in 0 until calls.length()) {
            val call = calls.getJSONArray(i)
            val arguments = when (val value = call.opt(1)) {
                is JSONObject -> JsonConverter.toMap(value)
                is JSONArray -> JsonConverter.toList(value)
                else -> value
            }
            println("${call.getString(0)} -> ${host.call(call.getString(0), arguments, 10000)}")
        }
    }
}
