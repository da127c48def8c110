/*
 * Persists the OAID certificate in private preferences; getCert gives an empty string until one is
 * saved, and saveCert writes asynchronously through apply.
 */
package oaid

import android.content.Context

import top.brimetor.App

object OaidCertStore {
    private fun prefs() = App.instance().getSharedPreferences("oaid", Context.MODE_PRIVATE)

    fun getCert(): String = prefs().getString("cert", null) ?: ""

    fun saveCert(cert: String) {
        prefs().edit().putString("cert", cert).apply()
    }
}
