/*
 * Holds the application context from construction until engine detach and uses it to start an
 * ACTION_VIEW intent for the market URI of this package.
 */
package upgrade

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import top.brimetor.App

/**
 * `app:upgrade` opens this app's page in an app store: true, or false when no store takes it.
 */
class AppUpgradePlugin(binding: FlutterPlugin.FlutterPluginBinding) {
    private var context: Context? = App.instance()

    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "app:upgrade") return result.notImplemented()
        // After detachFromEngine the context is null, so the call replies false without trying.
        val context = context ?: return result.success(false)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
            result.success(true)
        } catch (e: ActivityNotFoundException) {
            result.success(false)
        }
    }

    fun detachFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = null
    }
}
