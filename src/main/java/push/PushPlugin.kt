package push

import android.app.Activity

import pushtoken.PushTokenStore

import r2.k_2
import r2.l_2

import top.brimetor.base.push.PushProvider

object PushPlugin {
    private val providers = ArrayList<PushProvider>()

    fun register(provider: PushProvider) {
        providers.add(provider)
    }

    fun handleMethodCall(activity: Activity?, call: k_2, result: l_2.d_2) {
        when (call.a) {
            "push:getToken" -> result.a(PushTokenStore.get() ?: providers.firstOrNull()?.getChannel())
            else -> result.c()
        }
    }
}
