/*
 * Tracks the current activity through the attach and detach callbacks, so the initial-link call
 * reads the intent of whichever activity is attached at that moment; every detach path clears it.
 */
package applink

import android.app.Activity

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * `applink:getInitialLink` replies the data URI of the intent that opened the attached activity.
 */
class AppLinkPlugin(binding: FlutterPlugin.FlutterPluginBinding) {
    private var activity: Activity? = null

    fun attachToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    fun reattachToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * Cleared during a configuration change; reattachToActivity restores it, and until then the
     * call replies null.
     */
    fun detachFromActivityForConfigChanges() {
        activity = null
    }

    fun detachFromActivity() {
        activity = null
    }

    fun detachFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        activity = null
    }

    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // No activity, an intent without data, or a null URI all reply null rather than an error;
        // otherwise the data URI is sent as a string.
        if (call.method == "applink:getInitialLink") result.success(activity?.intent?.data?.toString()) else result.notImplemented()
    }
}
