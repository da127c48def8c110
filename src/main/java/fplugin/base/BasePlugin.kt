/*
 * Routes calls on one Flutter method channel to the app's native modules. Most calls are sent on
 * by a method-name prefix that ignores case, such as app:, push: or socials:; a few exact names
 * are handled here, and any other name gets notImplemented. The plugin keeps the current activity
 * binding so the share and permission modules receive the host activity and its activity results.
 * It also registers app-wide lifecycle callbacks so sharing learns when that activity resumes.
 * onAttachedToEngine must run before any call, because the channel, upgrade and applink fields are
 * lateinit and are only set there.
 */
package fplugin.base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle

import device.PathPlugin

import org.json.JSONArray
import org.json.JSONObject

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import top.brimetor.App

import analytics.AnalyticsPlugin
import applink.AppLinkPlugin
import upgrade.AppUpgradePlugin
import widgetkit.WidgetKitPlugin
import device.DeviceIdRefresher
import device.DeviceInfo
import manifest.ManifestReader
import privacy.PrivacyAgreement
import push.PushPlugin
import socials.SocialShare
import permission.PermissionPlugin
import oaid.OaidCertStore

class BasePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, Application.ActivityLifecycleCallbacks, PluginRegistry.ActivityResultListener {
    private lateinit var channel: MethodChannel
    private lateinit var appUpgrade: AppUpgradePlugin
    private lateinit var appLinkPlugin: AppLinkPlugin
    /**
     * Null while no activity is attached; calls that read the activity from it then pass null to
     * the modules.
     */
    private var activityBinding: ActivityPluginBinding? = null
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "fplugin.base/channel")
        channel.setMethodCallHandler(this)
        appUpgrade = AppUpgradePlugin(flutterPluginBinding)
        appLinkPlugin = AppLinkPlugin(flutterPluginBinding)
        // 添加Activity监听获得Activity的上下文，以便进行处理
        App.instance().registerActivityLifecycleCallbacks(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // 解除依赖
        appLinkPlugin.detachFromEngine(binding)
        appUpgrade.detachFromEngine(binding)
        channel.setMethodCallHandler(null)
        // Pairs with the registration in onAttachedToEngine, so the application stops calling back
        // into this plugin after it is detached.
        App.instance().unregisterActivityLifecycleCallbacks(this)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // 恢复依赖
        appLinkPlugin.attachToActivity(binding)
        // Held so that detaching removes the listener from the same binding that it was added to.
        activityBinding = binding
        activityBinding?.addActivityResultListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // 解除依赖
        appLinkPlugin.detachFromActivityForConfigChanges()
        // Removes the listener from the binding it was added to before that binding is dropped.
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // 恢复依赖
        appLinkPlugin.reattachToActivity(binding)
        activityBinding = binding
        activityBinding!!.addActivityResultListener(this)
    }

    override fun onDetachedFromActivity() {
        // 解除依赖
        appLinkPlugin.detachFromActivity()
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
    }

    // Activity结果回调，依次交给分享和权限模块处理
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Order matters: the first module that claims the request code consumes the result, so the
        // permission module only sees results that sharing did not claim. Returning false lets
        // other listeners on the binding try.
        if (SocialShare.handleActivityResult(activityBinding?.activity, requestCode, resultCode, data)) return true
        if (PermissionPlugin.handleActivityResult(requestCode, resultCode, data)) return true

        return false
    }

    // 按方法名前缀分发通道调用
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // 应用升级
        if (call.method.startsWith("app:", true)) {
            // The prefix test ignores case, so "App:check" also lands here. Prefixes are checked
            // top to bottom and the first match returns.
            appUpgrade.handleMethodCall(call, result)
            return
        }

        // 消息推送
        if (call.method.startsWith("push:", true)) {
            // The activity is null when none is attached, and the module receives it as is.
            PushPlugin.handleMethodCall(activityBinding?.activity, call, result)
            return
        }
        // 分享能力
        if (call.method.startsWith("socials:", true)) {
            SocialShare.handleMethodCall(activityBinding?.activity, call, result)
            return
        }

        // 小组件
        if (call.method.startsWith("widgetkit:", true)) {
            WidgetKitPlugin.handleMethodCall(call, result)
            return
        }

        // applink服务
        if (call.method.startsWith("applink:", true)) {
            appLinkPlugin.handleMethodCall(call, result)
            return
        }
        // 动态权限请求
        if (call.method.startsWith("permission:", true)) {
            PermissionPlugin.handleMethodCall(activityBinding?.activity, call, result)
            return
        }
        // path服务
        if (call.method.startsWith("path:", true)) {
            PathPlugin.handleMethodCall(call, result)
            return
        }
        // 本地配置获取
        when (call.method) {
            "manifest:get" -> {
                val key = call.argument<String>("key")
                // A missing key is read as an empty string.
                val obj = ManifestReader.read(key ?: "")
                if (obj is JSONObject) {
                    // JSON containers are converted recursively to Map and List so the channel
                    // codec can encode them; any other value is sent back unchanged.
                    result.success(JsonConverter.toMap(obj))
                } else if (obj is JSONArray) {
                    result.success(JsonConverter.toList(obj))
                } else {
                    result.success(obj)
                }
                return
            }
        }
        // 设备平台统计服务
        when (call.method) {
            "analysis:event" -> {
                val eventName = call.argument<String>("ev")
                AnalyticsPlugin.logEvent(eventName ?: "", call.argument("arg"))
                result.success(true)
                return
            }

            "syncDeviceInfo" -> {
                DeviceInfo.sync(App.instance())
                result.success(true)
                return
            }

            "analysis:exception" -> {
                // Here the whole argument payload is the message string, not a named argument.
                val exception = call.arguments<String>()
                AnalyticsPlugin.logException(exception ?: "")
                result.success(true)
                return
            }

            "updateOAIDCert" -> {
                val cert = call.arguments<String>()
                // The cert is saved and the device ID refreshed only when the cert is non-blank
                // and not already a substring of the stored cert, compared with case. Sending the
                // same cert again therefore does nothing.
                if (!cert.isNullOrBlank() && !OaidCertStore.getCert().contains(cert, false)) {
                    OaidCertStore.saveCert(cert)
                    DeviceIdRefresher.refresh(App.instance())
                }
                // Reports success whether or not anything was stored.
                result.success(true)
                return
            }

            "isAgreePrivacy" -> {
                result.success(PrivacyAgreement.isAgreed())
                return
            }

            "agreePrivacy" -> {
                PrivacyAgreement.agree()
                // Returns the flag read back after agreeing, not a fixed true.
                result.success(PrivacyAgreement.isAgreed())
                return
            }
        }
        // Reached by any name that matches no prefix and no exact case, for example
        // "manifest:list".
        result.notImplemented()
    }

    override fun onActivityResumed(activity: Activity) {
        // Only the activity held in the binding triggers the share callback; other activities of
        // the app that resume are ignored.
        if (activity == activityBinding?.activity) {
            SocialShare.onActivityResumed()
        }
    }

    /**
     * The remaining lifecycle callbacks are required by the interface and do nothing.
     */
    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }
}
