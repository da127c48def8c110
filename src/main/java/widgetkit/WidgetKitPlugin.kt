package widgetkit

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

import r2.k_2
import r2.l_2

import top.brimetor.App

/**
 * Home-screen widgets read the items from SharedPreferences "widgetkit".
 */
object WidgetKitPlugin {
    private fun prefs() = App.instance().getSharedPreferences("widgetkit", Context.MODE_PRIVATE)

    fun handleMethodCall(call: k_2, result: l_2.d_2) {
        val key = call.a<String>("key")
        when (call.a) {
            "widgetkit:setItem" -> {
                if (key == null) return result.a(false)
                prefs().edit().putString(key, call.a<Any>("value")?.toString()).apply()
                result.a(true)
            }
            "widgetkit:getItem" -> result.a(key?.let { prefs().getString(it, null) })
            "widgetkit:reloadAll" -> {
                val app = App.instance()
                val manager = AppWidgetManager.getInstance(app)
                val providers = manager.installedProviders.filter { it.provider.packageName == app.packageName }
                providers.forEach {
                    app.sendBroadcast(
                        Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(it.provider)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(it.provider))
                    )
                }
                result.a(providers.size)
            }
            else -> result.c()
        }
    }
}
