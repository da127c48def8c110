/*
 * Builds the fixed list of privacy initiators, keeps those allowed in the current process and sets
 * each up with the stored agreement; the static instance is how the rest of the code reaches the
 * Application.
 */
package top.brimetor

import android.app.Application

import privacy.PrivacyAgreement

import top.brimetor.base.analysis.BrimetorAnalysis
import top.brimetor.base.device.DevicePrivacyInitiator
import top.brimetor.base.privacy.PrivacyInitiator
import top.brimetor.push.JGPushProvider
import top.brimetor.third.alipay.AlipaySocialsProvider
import top.brimetor.third.umeng.UmengAnalysisProvider
import top.brimetor.third.wechat.WechatProvider

/**
 * Sets up the initiators allowed in this process, highest priority first, with the stored privacy
 * state; PrivacyAgreement initializes them once the user agrees.
 */
class App : Application() {
    val initiators = ArrayList<PrivacyInitiator>()

    override fun onCreate() {
        super.onCreate()
        // Must come first: setup and the other code call App.instance(), which throws until this
        // lateinit is assigned.
        instance = this
        val process = getProcessName()
        val agreed = PrivacyAgreement.isAgreed()
        // The sort is stable, so equal priorities keep the listed order; the filter's second
        // argument tells whether this is the main process, whose name equals the package name.
        listOf(
            DevicePrivacyInitiator(), BrimetorAnalysis(), UmengAnalysisProvider(),
            JGPushProvider(), WechatProvider(), AlipaySocialsProvider()
        ).sortedByDescending { it.priority() }
            .filter { it.allowsProcess(process, process == packageName) }
            .forEach {
                initiators.add(it)
                // Added before setup, so the list matches exactly the initiators that were set up.
                it.setup(this, agreed)
            }
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun instance(): App = instance
    }
}
