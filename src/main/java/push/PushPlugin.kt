/*
 * Answers push:getToken with the stored token, or, when none is stored, whatever the first
 * registered provider's getChannel returns; the reply is null when there is neither.
 */
package push

import android.app.Activity

import pushtoken.PushTokenStore

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import top.brimetor.base.push.PushProvider

object PushPlugin {
    private val providers = ArrayList<PushProvider>()

    fun register(provider: PushProvider) {
        providers.add(provider)
    }

    fun handleMethodCall(activity: Activity?, call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "push:getToken" -> result.success(PushTokenStore.get() ?: providers.firstOrNull()?.getChannel())
            else -> result.notImplemented()
        }
    }
}
