// Stand-in for the Flutter engine's plugin API (a host not served here), under the names BasePlugin uses:
// the plugin interface, told when an engine attaches and detaches, and the engine binding it gets.
package i2

import host.Messenger

interface a_2 {
    fun c(flutterPluginBinding: b_2)

    fun e(binding: b_2)

    class b_2(private val messenger: Messenger) {
        fun b(): Messenger = messenger
    }
}
