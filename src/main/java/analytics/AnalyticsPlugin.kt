/*
 * Providers sit in a name-keyed map that keeps insertion order, so logEvent and logException reach
 * them in first-registration order, each given the App instance.
 */
package analytics

import top.brimetor.App
import top.brimetor.base.analysis.AnalysisProvider

/**
 * Hands every event and exception to each registered provider.
 */
object AnalyticsPlugin {
    private val providers = LinkedHashMap<String, AnalysisProvider>()

    /**
     * Registering a name again replaces that provider but keeps its original place in the order.
     */
    fun register(name: String, provider: AnalysisProvider) {
        providers[name] = provider
    }

    fun logEvent(name: String, params: Map<String, String>?) {
        providers.values.forEach { it.report(App.instance(), name, params) }
    }

    fun logException(text: String) {
        providers.values.forEach { it.reportException(App.instance(), text) }
    }
}
