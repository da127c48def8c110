/*
 * Push provider backed by JPush: initialize turns data collection on, and setup sets it to the
 * user's choice and then starts the SDK.
 */
package top.brimetor.push

import androidx.annotation.Keep

import channel.ChannelHelper

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import manifest.ManifestReader

import top.brimetor.App
import top.brimetor.base.push.PushProvider

@Keep
class JGPushProvider : PushProvider() {
    override fun initialize(app: App) {
        // Data collection is enabled here; setup() later applies the user's privacy choice.
        JCollectionAuth.setAuth(app, true)
    }

    /**
     * Returns the JPush registration ID, not the ChannelHelper channel.
     */
    override fun getChannel(): String {
        return JPushInterface.getRegistrationID(App.instance())
    }

    override fun setup(app: App, agreed: Boolean) {
        super.setup(app, agreed)
        JCollectionAuth.setAuth(app, agreed)
        JPushInterface.setDebugMode(ManifestReader.isDebug())
        JPushInterface.setChannel(app, ChannelHelper.getChannel(app))
        // init comes last so the consent, debug and channel settings are already in place.
        JPushInterface.init(app)
    }
}
