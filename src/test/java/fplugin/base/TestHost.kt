package fplugin.base

import android.app.Activity
import android.content.Intent
import android.os.Looper

import host.ActivityBinding
import host.Messenger

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.atomic.AtomicReference

/**
 * Does the Flutter engine's part: opens an activity, attaches BasePlugin to the engine and activity
 * bindings, and delivers method calls on the plugin's channel.
 */
class TestHost(intent: Intent = Intent()) {
    val messenger = Messenger()
    val activity: Activity = Robolectric.buildActivity(Activity::class.java, intent).setup().get()
    val binding = ActivityBinding(activity)
    val plugin = BasePlugin().apply {
        onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(messenger))
        onAttachedToActivity(binding)
    }

    /** Delivers the call; returns its reply, NOT_IMPLEMENTED, or NO_REPLY when none came within waitMs. */
    fun call(method: String, arguments: Any? = null, waitMs: Long = 5000): Any? = await(send(method, arguments), waitMs)

    fun send(method: String, arguments: Any? = null): AtomicReference<Any?> {
        val reply = AtomicReference<Any?>(NO_REPLY)
        messenger.send("fplugin.base/channel", method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) = reply.set(result)

            override fun notImplemented() = reply.set(NOT_IMPLEMENTED)
        })
        return reply
    }

    fun await(reply: AtomicReference<Any?>, waitMs: Long = 5000): Any? {
        val end = System.currentTimeMillis() + waitMs
        while (reply.get() === NO_REPLY && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        return reply.get()
    }

    companion object {
        const val NOT_IMPLEMENTED = "notImplemented"
        const val NO_REPLY = "noReply"

        fun idle() = shadowOf(Looper.getMainLooper()).idle()
    }
}
