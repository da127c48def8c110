/*
 * Looks up one key in the application's manifest meta-data; getConfig and isDebug build on that
 * lookup and on the application flags.
 */
package manifest

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import org.json.JSONArray
import org.json.JSONObject

import top.brimetor.App

/**
 * Reads the application's <meta-data>. A String holding a JSON object or array is parsed.
 */
object ManifestReader {
    @Suppress("DEPRECATION")
    fun read(key: String): Any? {
        val app = App.instance()
        val value = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)
        if (value is String) {
            val text = value.trim()
            // Text that starts like JSON but fails to parse comes back as the original untrimmed
            // string, e.g. "{oops" stays a String.
            if (text.startsWith("{")) return runCatching { JSONObject(text) }.getOrDefault(value)
            if (text.startsWith("[")) return runCatching { JSONArray(text) }.getOrDefault(value)
        }
        return value
    }

    /**
     * Null when the key is missing or its value does not parse as a JSON object.
     */
    fun getConfig(name: String): JSONObject? = read(name) as? JSONObject

    /**
     * True when the application flags carry FLAG_DEBUGGABLE.
     */
    fun isDebug(): Boolean = App.instance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
