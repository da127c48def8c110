/*
 * Analytics provider backed by Umeng. setup reloads the "umeng" manifest config and
 * pre-initializes the SDK with its app key and channel, then fully initializes only when agreed is
 * true. initialize performs the full init on its own, using the config read at construction.
 * report and reportException pass events and errors on to MobclickAgent.
 */
package top.brimetor.third.umeng

import androidx.annotation.Keep

import channel.ChannelHelper

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import logging.Logger

import manifest.ManifestReader

import org.json.JSONObject

import top.brimetor.App
import top.brimetor.base.analysis.AnalysisProvider

@Keep
class UmengAnalysisProvider: AnalysisProvider() {
    /**
     * Read from the manifest when the provider is made, so initialize may come before setup.
     */
    var config: JSONObject = ManifestReader.getConfig("umeng") ?: JSONObject()

    override fun getName(): String {
        return "umeng"
    }

    override fun initialize(app: App) {
        Logger.log(getName(), "privacy agree init")
        UMConfigure.init(
            app,
            config.optString("appKey"),
            ChannelHelper.getChannel(app),
            UMConfigure.DEVICE_TYPE_PHONE,
            config.optString("pushKey")
        )
    }

    override fun setup(app: App, agreed: Boolean) {
        super.setup(app, agreed)
        // Reread here so setup uses the manifest config as it is at this call, replacing the copy
        // made at construction.
        config = ManifestReader.getConfig("umeng") ?: JSONObject()
        Logger.log(getName(), "init with config $config")
        UMConfigure.preInit(
            app,
            config.optString("appKey"), ChannelHelper.getChannel(app)
        )

        // Without consent only preInit runs, and the init with device type and push key is
        // skipped.
        if (agreed) {
            Logger.log(getName(), "privacy agree init")
            UMConfigure.init(
                app,
                config.optString("appKey"),
                ChannelHelper.getChannel(app),
                UMConfigure.DEVICE_TYPE_PHONE,
                config.optString("pushKey")
            )
        }
    }

    override fun report(app: App, name: String, map: Map<String, String>?) {
        // A null map sends the bare event name; otherwise the map goes with it as event
        // attributes.
        if (map == null) {
            MobclickAgent.onEvent(app, name)
        } else {
            MobclickAgent.onEventObject(app, name, map)
        }
    }

    override fun reportException(app: App, exception: String) {
        MobclickAgent.reportError(app, exception)

    }

}
