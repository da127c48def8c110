/*
 * Calls registerApp again with the stored app id whenever a broadcast reaches it, ignoring both
 * context and intent.
 */
package top.brimetor.third.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.tencent.mm.opensdk.openapi.IWXAPI

class RefreshReceiver(private val api: IWXAPI, private val appId: String) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        api.registerApp(appId)
    }
}
