package applink

import android.app.Activity

import r2.k_2
import r2.l_2

/**
 * `applink:getInitialLink` replies the data URI of the intent that opened the attached activity.
 */
class AppLinkPlugin(binding: i2.a_2.b_2) {
    private var activity: Activity? = null

    fun attachToActivity(binding: j2.c_2) {
        activity = binding.f()
    }

    fun reattachToActivity(binding: j2.c_2) {
        activity = binding.f()
    }

    fun detachFromActivityForConfigChanges() {
        activity = null
    }

    fun detachFromActivity() {
        activity = null
    }

    fun detachFromEngine(binding: i2.a_2.b_2) {
        activity = null
    }

    fun handleMethodCall(call: k_2, result: l_2.d_2) {
        if (call.a == "applink:getInitialLink") result.a(activity?.intent?.data?.toString()) else result.c()
    }
}
