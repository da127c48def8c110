/*
 * Receives JPush callbacks. It logs notification arrival, dismissal and opening to analytics,
 * keyed by message ID, and saves each non-blank registration ID to PushTokenStore.
 */
package top.brimetor.push

import analytics.AnalyticsPlugin

import android.content.Context

import androidx.annotation.Keep

import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import pushtoken.PushTokenStore

@Keep
class JGPushReciever : JPushMessageReceiver() {
    /**
     * Each override calls super first, then logs one event with the message ID under "mid".
     */
    override fun onNotifyMessageArrived(ctx: Context, message: NotificationMessage) {
        super.onNotifyMessageArrived(ctx, message)
        AnalyticsPlugin.logEvent("PushMessageArrived", mapOf("mid" to message.msgId))
    }

    override fun onNotifyMessageDismiss(ctx: Context, message: NotificationMessage) {
        super.onNotifyMessageDismiss(ctx, message)
        AnalyticsPlugin.logEvent("PushMessageDismiss", mapOf("mid" to message.msgId))
    }

    override fun onNotifyMessageOpened(ctx: Context, message: NotificationMessage) {
        super.onNotifyMessageOpened(ctx, message)
        AnalyticsPlugin.logEvent("PushMessageOpened", mapOf("mid" to message.msgId))
    }

    override fun onRegister(ctx: Context, registrationId: String?) {
        super.onRegister(ctx, registrationId)
        // A null, empty or whitespace-only ID is dropped before save is called.
        if (registrationId == null || registrationId.isBlank()) {
            return
        }

        PushTokenStore.save(registrationId)
    }
}
