/*
 * Stores string items for home-screen widgets in one preferences file keyed by the key argument,
 * and sends a refresh to this app's own widget providers.
 */
package widgetkit

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import top.brimetor.App

/**
 * Home-screen widgets read the items from SharedPreferences "widgetkit".
 */
object WidgetKitPlugin {
    private fun prefs() = App.instance().getSharedPreferences("widgetkit", Context.MODE_PRIVATE)

    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val key = call.argument<String>("key")
        when (call.method) {
            "widgetkit:setItem" -> {
                if (key == null) return result.success(false)
                // Any value is stored as its toString, e.g. 3 becomes "3"; a null value stores
                // null, which removes the key.
                prefs().edit().putString(key, call.argument<Any>("value")?.toString()).apply()
                result.success(true)
            }
            "widgetkit:getItem" -> result.success(key?.let { prefs().getString(it, null) })
            "widgetkit:reloadAll" -> {
                val app = App.instance()
                val manager = AppWidgetManager.getInstance(app)
                // Only providers from this package are refreshed; other apps' widgets are left
                // alone.
                val providers = manager.installedProviders.filter { it.provider.packageName == app.packageName }
                providers.forEach {
                    // One explicit update broadcast per provider, carrying all of its widget ids,
                    // so every instance of that widget is asked to redraw.
                    app.sendBroadcast(
                        Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(it.provider)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(it.provider))
                    )
                }
                // Replies with the number of providers broadcast to, 0 when the app has none
                // installed.
                result.success(providers.size)
            }
            else -> result.notImplemented()
        }
    }
}
