/*
 * Base class for push back ends. Its setup registers the provider with PushPlugin, and its
 * priority is 100. Subclasses name their channel, and the process check keeps the interface
 * default.
 */
package top.brimetor.base.push

import push.PushPlugin

import top.brimetor.App
import top.brimetor.base.privacy.PrivacyInitiator

abstract class PushProvider : PrivacyInitiator {

    override fun setup(app: App, privacyGranted: Boolean) {
        PushPlugin.register(this)
    }

    override fun priority(): Int {
        return 100
    }

    abstract fun getChannel(): String

    override fun allowsProcess(process: String, allowed: Boolean): Boolean {
        return super.allowsProcess(process, allowed)
    }
}
