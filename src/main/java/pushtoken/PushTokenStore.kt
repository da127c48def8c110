/*
 * Keeps the push token in private preferences; get returns null until save has run once, and save
 * writes asynchronously.
 */
package pushtoken

import android.content.Context

import top.brimetor.App

object PushTokenStore {
    private fun prefs() = App.instance().getSharedPreferences("push", Context.MODE_PRIVATE)

    fun save(token: String) {
        prefs().edit().putString("token", token).apply()
    }

    fun get(): String? = prefs().getString("token", null)
}
