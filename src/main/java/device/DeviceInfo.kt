/*
 * Collects app and device facts into one shared map; init fills the fixed fields first and then
 * starts the OAID lookup, whose callback may add oaid later.
 */
package device

import android.os.Build

import channel.ChannelHelper

import java.util.concurrent.ConcurrentHashMap

import top.brimetor.App

/**
 * The device params sent with every analytics upload; `oaid` joins them once DeviceIdRefresher knows it.
 */
object DeviceInfo {
    internal val params = ConcurrentHashMap<String, Any>()

    fun init(app: App) {
        sync(app)
        DeviceIdRefresher.refresh(app)
    }

    fun sync(app: App) {
        params["package"] = app.packageName
        // versionName can be null, so it is stored as an empty string, since the concurrent map
        // takes no null values.
        params["app_version"] = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        params["os_version"] = Build.VERSION.RELEASE
        params["brand"] = Build.BRAND
        params["model"] = Build.MODEL
        params["channel"] = ChannelHelper.getChannel(app)
    }

    /**
     * A copy, so later writes such as a late oaid do not change a map already handed out.
     */
    fun getDeviceParams(): Map<String, Any> = HashMap(params)
}
