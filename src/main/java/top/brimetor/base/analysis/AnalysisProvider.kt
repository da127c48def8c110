/*
 * Base class for analytics back ends. Its setup registers the provider with AnalyticsPlugin under
 * the name the subclass returns. Subclasses supply event and exception reporting.
 */
package top.brimetor.base.analysis

import analytics.AnalyticsPlugin

import top.brimetor.App
import top.brimetor.base.privacy.PrivacyInitiator

abstract class AnalysisProvider : PrivacyInitiator {

    override fun setup(app: App, privacyGranted: Boolean) {
        AnalyticsPlugin.register(getName(), this)
    }

    abstract fun getName(): String

    abstract fun report(app: App, event: String, params: Map<String, String>?)

    abstract fun reportException(app: App, e: String)

    override fun priority(): Int {
        // Same priority value as PushProvider.
        return 100
    }


    override fun allowsProcess(process: String, allowed: Boolean): Boolean {
        return super.allowsProcess(process, allowed)
    }

}
