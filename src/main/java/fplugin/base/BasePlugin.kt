package fplugin.base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle

import device.PathPlugin

import org.json.JSONArray
import org.json.JSONObject

import r2.k_2
import r2.l_2
import r2.n_2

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

class BasePlugin : i2.a_2, l_2.c_2, j2.a_2, Application.ActivityLifecycleCallbacks, n_2.a_2 {
    private lateinit var channel: l_2
    private lateinit var appUpgrade: AppUpgradePlugin
    private lateinit var appLinkPlugin: AppLinkPlugin
    private var activityBinding: j2.c_2? = null
    override fun c(flutterPluginBinding: i2.a_2.b_2) {
        channel = l_2(flutterPluginBinding.b(), "fplugin.base/channel")
        channel.e(this)
        appUpgrade = AppUpgradePlugin(flutterPluginBinding)
        appLinkPlugin = AppLinkPlugin(flutterPluginBinding)
        // 添加Activity监听获得Activity的上下文，以便进行处理
        App.instance().registerActivityLifecycleCallbacks(this)
    }

    override fun e(binding: i2.a_2.b_2) {
        // 解除依赖
        appLinkPlugin.detachFromEngine(binding)
        appUpgrade.detachFromEngine(binding)
        channel.e(null)
        App.instance().unregisterActivityLifecycleCallbacks(this)
    }

    override fun d(binding: j2.c_2) {
        // 恢复依赖
        appLinkPlugin.attachToActivity(binding)
        // Held so that detaching calls d(this) on the same binding that received b(this).
        activityBinding = binding
        activityBinding?.b(this)
    }

    override fun h() {
        // 解除依赖
        appLinkPlugin.detachFromActivityForConfigChanges()
        activityBinding?.d(this)
        activityBinding = null
    }

    override fun g(binding: j2.c_2) {
        // 恢复依赖
        appLinkPlugin.reattachToActivity(binding)
        activityBinding = binding
        activityBinding!!.b(this)
    }

    override fun f() {
        // 解除依赖
        appLinkPlugin.detachFromActivity()
        activityBinding?.d(this)
        activityBinding = null
    }

    // Activity结果回调，依次交给分享和权限模块处理
    override fun a(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // The share handler gets first pick of activity results, and the permission handler sees
        // only results it declined. Returning false lets any other registered handler take the
        // result.
        if (SocialShare.handleActivityResult(activityBinding?.f(), requestCode, resultCode, data)) return true
        if (PermissionPlugin.handleActivityResult(requestCode, resultCode, data)) return true

        return false
    }

    // 按方法名前缀分发通道调用
    override fun b(call: k_2, result: l_2.d_2) {
        // 应用升级
        if (call.a.startsWith("app:", true)) {
            appUpgrade.handleMethodCall(call, result)
            return
        }

        // 消息推送
        if (call.a.startsWith("push:", true)) {
            PushPlugin.handleMethodCall(activityBinding?.f(), call, result)
            return
        }
        // 分享能力
        if ((call.a.startsWith("socials:", true))) {
            SocialShare.handleMethodCall(activityBinding?.f(), call, result)
            return
        }

        // 小组件
        if ((call.a.startsWith("widgetkit:", true))) {
            WidgetKitPlugin.handleMethodCall(call, result)
            return
        }

        // applink服务
        if ((call.a.startsWith("applink:", true))) {
            appLinkPlugin.handleMethodCall(call, result)
            return
        }
        // 动态权限请求
        if ((call.a.startsWith("permission:", true))) {
            PermissionPlugin.handleMethodCall(activityBinding?.f(), call, result)
            return
        }
        // path服务
        if ((call.a.startsWith("path:", true))) {
            PathPlugin.handleMethodCall(call, result)
            return
        }
        // 本地配置获取
        when (call.a) {
            "manifest:get" -> {
                val id = call.a<String>("key")
                // A missing "key" argument is read as the empty key. A JSONObject or JSONArray is
                // sent back as a Map or List, and any other value is passed through as returned.
                val obj = ManifestReader.read(id ?: "")
                if (obj is JSONObject) {
                    result.a(JsonConverter.toMap(obj))
                } else if (obj is JSONArray) {
                    result.a(JsonConverter.toList(obj))
                } else {
                    result.a(obj);
                }
                return
            }
        }
        // 设备平台统计服务
        when (call.a) {
            "analysis:event" -> {
                val eventName = call.a<String>("ev")
                // A missing "ev" is logged with an empty name rather than rejected, and the call
                // always replies true.
                AnalyticsPlugin.logEvent(eventName ?: "", call.a("arg"))
                result.a(true)
                return
            }

            "syncDeviceInfo" -> {
                DeviceInfo.sync(App.instance())
                result.a(true)
                return
            }

            "analysis:exception" -> {
                val eventName = call.b<String>()
                AnalyticsPlugin.logException(eventName ?: "")
                result.a(true)
                return
            }

            "updateOAIDCert" -> {
                val cert = call.b<String>()
                // A null or blank cert is ignored. A cert already contained in the stored text
                // (case-sensitive check) is neither saved again nor triggers a refresh. The reply
                // is true in every case.
                if (!cert.isNullOrBlank() && !OaidCertStore.getCert().contains(cert, false)) {
                    OaidCertStore.saveCert(cert)
                    DeviceIdRefresher.refresh(App.instance())
                }
                result.a(true)
                return
            }

            "isAgreePrivacy" -> {
                result.a(PrivacyAgreement.isAgreed())
                return
            }

            "agreePrivacy" -> {
                PrivacyAgreement.agree()
                // Replies with the state read back after agree(), not a fixed true.
                result.a(PrivacyAgreement.isAgreed())
                return
            }
        }
        result.c()
    }

    override fun onActivityResumed(activity: Activity) {
        // With no binding held, the comparison is against null and never matches, so the share
        // callback is skipped.
        if (activity == activityBinding?.f()) {
            SocialShare.onActivityResumed()
        }
    }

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
