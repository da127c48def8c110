package permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import r2.k_2
import r2.l_2

import top.brimetor.App

/**
 * A permission not yet granted is asked for on this app's settings page; the reply waits for the
 * page's result.
 */
object PermissionPlugin {
    const val REQUEST_CODE = 0x7e51

    private var pending: Pair<String, l_2.d_2>? = null

    private fun granted(permission: String) =
        App.instance().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun handleMethodCall(activity: Activity?, call: k_2, result: l_2.d_2) {
        val permission = call.a<String>("permission")
        when (call.a) {
            "permission:check" -> result.a(permission != null && granted(permission))
            "permission:request" -> when {
                permission != null && granted(permission) -> result.a(true)
                permission == null || activity == null -> result.a(false)
                else -> {
                    pending = permission to result
                    activity.startActivityForResult(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)),
                        REQUEST_CODE
                    )
                }
            }
            else -> result.c()
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CODE) return false
        val (permission, result) = pending ?: return false
        pending = null
        result.a(granted(permission))
        return true
    }
}
