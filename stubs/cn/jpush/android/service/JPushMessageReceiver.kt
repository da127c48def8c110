// Stand-in for the JPush Android SDK (a push service not served here): the receiver turns the push
// service's intents into notification and registration callbacks, and the service the app keeps alive.
package cn.jpush.android.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.IBinder

import cn.jpush.android.api.NotificationMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION = "cn.jpush.android.intent.RECEIVER_MESSAGE"
        const val EXTRA_TYPE = "type"
        const val EXTRA_ID = "id"
        const val TYPE_REGISTER = "register"
        const val TYPE_ARRIVED = "arrived"
        const val TYPE_DISMISS = "dismiss"
        const val TYPE_OPENED = "opened"
    }

    /**
     * This stub dispatches only the register, arrived, dismiss and opened types and ignores any
     * other intent; the JPush SDK's receiver also has further callbacks, such as onMessage for
     * custom messages and onConnected.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getStringExtra(EXTRA_ID)
        when (intent.getStringExtra(EXTRA_TYPE)) {
            TYPE_REGISTER -> onRegister(context, id)
            TYPE_ARRIVED -> onNotifyMessageArrived(context, NotificationMessage(id.orEmpty()))
            TYPE_DISMISS -> onNotifyMessageDismiss(context, NotificationMessage(id.orEmpty()))
            TYPE_OPENED -> onNotifyMessageOpened(context, NotificationMessage(id.orEmpty()))
        }
    }

    open fun onNotifyMessageArrived(ctx: Context, message: NotificationMessage) {}

    open fun onNotifyMessageDismiss(ctx: Context, message: NotificationMessage) {}

    open fun onNotifyMessageOpened(ctx: Context, message: NotificationMessage) {}

    open fun onRegister(ctx: Context, registrationId: String?) {}
}

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
