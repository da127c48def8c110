/*
 * Answers permission calls from the app's own permission state; a request that cannot be answered
 * at once parks its reply in a single pending slot, and the host must pass the settings page's
 * activity result to handleActivityResult to complete it.
 */
package permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import top.brimetor.App

/**
 * A permission not yet granted is asked for on this app's settings page; the reply waits for the
 * page's result.
 */
object PermissionPlugin {
    /**
     * Request code used to start the settings page; handleActivityResult ignores results carrying
     * any other code.
     */
    const val REQUEST_CODE = 0x7e51

    /**
     * Permission and reply of the request waiting for the settings page; null when none is
     * waiting.
     */
    private var pending: Pair<String, MethodChannel.Result>? = null

    private fun granted(permission: String) =
        App.instance().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun handleMethodCall(activity: Activity?, call: MethodCall, result: MethodChannel.Result) {
        val permission = call.argument<String>("permission")
        when (call.method) {
            "permission:check" -> result.success(permission != null && granted(permission))
            "permission:request" -> when {
                permission != null && granted(permission) -> result.success(true)
                // A missing permission argument, or no activity to start settings from, replies
                // false at once.
                permission == null || activity == null -> result.success(false)
                else -> {
                    pending = permission to result
                    activity.startActivityForResult(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)),
                        REQUEST_CODE
                    )
                }
            }
            else -> result.notImplemented()
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CODE) return false
        // A matching code with no pending request counts as not handled and returns false.
        val (permission, result) = pending ?: return false
        pending = null
        // The result code is not consulted: the reply is whether the permission is granted now,
        // after the user returns from settings.
        result.success(granted(permission))
        return true
    }
}
