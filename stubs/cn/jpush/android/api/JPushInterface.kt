// Stand-in for the JPush Android SDK (a push service not served here): init registers the app when
// collection auth is on, making a registration id once, keeping it, and telling the app's receiver.
package cn.jpush.android.api

import android.content.Context
import android.content.Intent

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.service.JPushMessageReceiver

import java.util.UUID

object JPushInterface {
    private const val PREFS = "jpush"
    private const val KEY_ID = "registration_id"

    @Volatile
    private var initRequested = false

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        // Nothing here logs, so the debug mode changes nothing.
    }

    @JvmStatic
    fun setChannel(context: Context, channel: String) {
        // No push server stands behind this stand-in to report the channel to.
    }

    @JvmStatic
    fun init(context: Context) {
        initRequested = true
        resume(context)
    }

    internal fun resume(context: Context) {
        if (!initRequested || !JCollectionAuth.getAuth()) return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val id = prefs.getString(KEY_ID, null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString(KEY_ID, it).apply() }
        context.sendBroadcast(
            Intent(JPushMessageReceiver.ACTION).setPackage(context.packageName)
                .putExtra(JPushMessageReceiver.EXTRA_TYPE, JPushMessageReceiver.TYPE_REGISTER)
                .putExtra(JPushMessageReceiver.EXTRA_ID, id)
        )
    }

    @JvmStatic
    fun getRegistrationID(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, null) ?: ""
}

class NotificationMessage(@JvmField var msgId: String)
