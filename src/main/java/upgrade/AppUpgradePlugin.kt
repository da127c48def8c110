package upgrade

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import r2.k_2
import r2.l_2

import top.brimetor.App

/**
 * `app:upgrade` opens this app's page in an app store: true, or false when no store takes it.
 */
class AppUpgradePlugin(binding: i2.a_2.b_2) {
    private var context: Context? = App.instance()

    fun handleMethodCall(call: k_2, result: l_2.d_2) {
        if (call.a != "app:upgrade") return result.c()
        val context = context ?: return result.a(false)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
            result.a(true)
        } catch (e: ActivityNotFoundException) {
            result.a(false)
        }
    }

    fun detachFromEngine(binding: i2.a_2.b_2) {
        context = null
    }
}
