// Stand-in for the Flutter engine's plugin API (a host not served here): the plugin interface, told when
// an engine attaches and detaches, and the engine binding it gets.
package io.flutter.embedding.engine.plugins

import host.Messenger

interface FlutterPlugin {
    fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    class FlutterPluginBinding(val binaryMessenger: Messenger)
}
