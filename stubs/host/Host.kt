// Stand-in for the Flutter host's own side (the engine is not served here): a messenger that delivers a
// method call to the handler registered under a channel name, and the activity binding the engine hands
// to activity-aware plugins, which passes activity results to its listeners.
package host

import android.app.Activity
import android.content.Intent

import j2.c_2
import r2.k_2
import r2.l_2
import r2.n_2

class Messenger {
    private val handlers = HashMap<String, l_2.c_2>()

    fun setHandler(channel: String, handler: l_2.c_2?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun send(channel: String, method: String, arguments: Any?, result: l_2.d_2) {
        handlers[channel]?.b(k_2(method, arguments), result) ?: result.c()
    }
}

class ActivityBinding(private val activity: Activity) : c_2 {
    private val listeners = ArrayList<n_2.a_2>()

    override fun f(): Activity = activity

    override fun b(listener: n_2.a_2) {
        listeners.add(listener)
    }

    override fun d(listener: n_2.a_2) {
        listeners.remove(listener)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        listeners.toList().any { it.a(requestCode, resultCode, data) }
}
