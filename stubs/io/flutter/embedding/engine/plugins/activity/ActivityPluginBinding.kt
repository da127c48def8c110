// Stand-in for the Flutter engine's activity binding (a host not served here): the activity, and adding
// and removing an activity-result listener.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

import io.flutter.plugin.common.PluginRegistry

interface ActivityPluginBinding {
    val activity: Activity

    fun addActivityResultListener(listener: PluginRegistry.ActivityResultListener)

    fun removeActivityResultListener(listener: PluginRegistry.ActivityResultListener)
}
