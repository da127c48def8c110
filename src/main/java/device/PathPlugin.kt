/*
 * Answers the path calls with absolute directory paths of the App; the external one replies null
 * when getExternalFilesDir returns null.
 */
package device

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import top.brimetor.App

object PathPlugin {
    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val app = App.instance()
        when (call.method) {
            "path:files" -> result.success(app.filesDir.absolutePath)
            "path:cache" -> result.success(app.cacheDir.absolutePath)
            "path:external" -> result.success(app.getExternalFilesDir(null)?.absolutePath)
            else -> result.notImplemented()
        }
    }
}
