/*
 * Looks up the provider in SocialsManager for the named platform and turns each socials call into
 * a provider call, mapping the provider's result to a plain map for the channel. An unknown or
 * unregistered platform gets false or the unsupported result and never reaches a provider.
 * Activity results and the resume hook go to each distinct registered provider, which is how
 * requests waiting on another app are completed or released.
 */
package socials

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import socialsdata.AuthResult
import socialsdata.PayResult
import socialsdata.ShareData
import socialsdata.ShareResult

import top.brimetor.App
import top.brimetor.base.socials.SocialsProvider

/**
 * Serves `socials:` calls through the provider of the `platform` argument; WechatCircle is served by
 * the Wechat provider. Replies go out on the main thread.
 */
object SocialShare {
    /**
     * Handler on the main looper; every reply, including immediate ones, is posted through it
     * rather than sent inline.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Walks the platforms in declaration order; distinct makes a provider registered under several
     * platforms appear once.
     */
    private fun providers(): List<SocialsProvider> =
        SocialsPlatform.values().mapNotNull { SocialsManager.find(it) }.distinct()

    fun handleMethodCall(activity: Activity?, call: MethodCall, result: MethodChannel.Result) {
        // The argument must equal an enum name exactly, so "wechat" or a missing platform gives
        // null.
        val platform = SocialsPlatform.values().firstOrNull { it.name == call.argument<String>("platform") }
        val provider = platform?.let {
            SocialsManager.find(if (it == SocialsPlatform.WechatCircle) SocialsPlatform.Wechat else it)
        }
        // Each branch replies through this lambda or notImplemented, so a call gets exactly one
        // reply.
        val reply = { value: Any? -> main.post { result.success(value) } }
        val app = App.instance()
        when (call.method) {
            "socials:isAvailable" -> reply(provider?.isAvailable(app) ?: false)
            "socials:isShareAvailable" -> reply(provider?.isShareAvailable(app) ?: false)
            "socials:authorize" -> if (provider == null) reply(AuthResult.unsupported().toMap())
                else provider.authorize(activity) { reply(it.toMap()) }
            "socials:pay" -> if (provider == null) reply(PayResult.unsupported().toMap())
                else provider.pay(activity, call.argument<String>("payString").orEmpty()) { reply(it.toMap()) }
            "socials:share" -> if (provider == null) reply(ShareResult.unsupported().toMap()) else {
                // type may arrive as any Number from the channel and defaults to 0 when absent.
                val data = ShareData(
                    call.argument<Number>("type")?.toInt() ?: 0, call.argument("title"), call.argument("description"),
                    call.argument("text"), call.argument("url"), call.argument("image"), call.argument("thumb")
                )
                // The requested platform is passed on, not the looked-up one, so the Wechat
                // provider receives WechatCircle for a circle share.
                provider.share(activity, data, platform) { reply(it.toMap()) }
            }
            "socials:joinGroup" -> reply(provider?.joinGroup(activity, call.argument<String>("value").orEmpty()) ?: false)
            "socials:sendChat" -> reply(provider?.sendChat(activity, call.argument<String>("value").orEmpty()) ?: false)
            else -> result.notImplemented()
        }
    }

    /**
     * any stops at the first provider that claims the result, so later providers never see it.
     */
    fun handleActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        providers().any { it.onActivityResult(activity, requestCode, resultCode, data) }

    /**
     * Requests still pending when the activity comes back got no answer: every provider releases them.
     */
    fun onActivityResumed() {
        providers().forEach { it.release() }
    }

    private fun AuthResult.toMap() =
        mapOf("success" to success, "code" to code, "authCode" to authCode, "message" to message)

    private fun PayResult.toMap() =
        mapOf("success" to success, "code" to code, "message" to message, "status" to status, "data" to data)

    private fun ShareResult.toMap() = mapOf("success" to success, "code" to code, "message" to message)
}
