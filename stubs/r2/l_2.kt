// Stand-in for the Flutter engine's method channel (a host not served here), under the names BasePlugin
// uses: e(handler) sets the handler; c_2 is the call handler, d_2 the reply (a success, c not implemented).
package r2

import host.Messenger

class l_2(private val messenger: Messenger, private val name: String) {
    fun e(handler: c_2?) {
        messenger.setHandler(name, handler)
    }

    interface c_2 {
        fun b(call: k_2, result: d_2)
    }

    interface d_2 {
        fun a(value: Any?)

        fun c()
    }
}
