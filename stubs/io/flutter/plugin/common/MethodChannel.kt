// Stand-in for the Flutter engine's method channel (a host not served here): sets the call handler of a
// channel; the reply is a success or not implemented.
package io.flutter.plugin.common

import host.Messenger

class MethodChannel(private val messenger: Messenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setHandler(name, handler)
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun notImplemented()
    }
}
