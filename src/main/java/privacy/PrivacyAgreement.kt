package privacy

import android.content.Context

import top.brimetor.App

object PrivacyAgreement {
    private const val KEY = "agreed"

    private fun prefs() = App.instance().getSharedPreferences("privacy", Context.MODE_PRIVATE)

    fun isAgreed(): Boolean = prefs().getBoolean(KEY, false)

    /**
     * Stores the agreement; only the change to agreed initializes the initiators App set up.
     */
    fun agree() {
        if (isAgreed()) return
        prefs().edit().putBoolean(KEY, true).apply()
        val app = App.instance()
        app.initiators.forEach { it.initialize(app) }
    }
}
