/*
 * Robolectric tests that drive the app's sub-plugins through `TestHost`, naming each call as
 * "channel:method" with an optional argument map. They check each reply and then the Android side
 * effects that Robolectric's shadows record: started activities, broadcasts and app-widget
 * providers. Each test builds its own host, but all of them share the one application object.
 */
package top.brimetor

import android.Manifest
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import fplugin.base.TestHost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubPluginsTest {
    /**
     * Each `shadowOf(app)` below reads this same application, where Robolectric records the
     * activities started and the broadcasts sent.
     */
    private val app = App.instance()

    @Test
    fun appUpgradeOpensTheStorePage() {
        val host = TestHost()
        assertEquals(true, host.call("app:upgrade"))
        // `FLAG_ACTIVITY_NEW_TASK` is asserted because Android requires it to start an activity
        // from a non-activity context such as the application.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Uri.parse("market://details?id=top.brimetor"), intent.data)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // With `checkActivities(true)`, Robolectric throws when no activity resolves the intent,
        // so the second upgrade must answer false instead of crashing.
        shadowOf(app).checkActivities(true)
        assertEquals(false, host.call("app:upgrade"))
    }

    @Test
    fun appLinkFollowsTheActivity() {
        val host = TestHost(Intent(Intent.ACTION_VIEW, Uri.parse("brimetor://open/1")))
        assertEquals("brimetor://open/1", host.call("applink:getInitialLink"))
        // The initial link comes from the intent of the attached activity. Detaching for config
        // changes drops it, and reattaching reads it again from the binding.
        host.plugin.onDetachedFromActivityForConfigChanges()
        assertNull(host.call("applink:getInitialLink"))
        host.plugin.onReattachedToActivityForConfigChanges(host.binding)
        assertEquals("brimetor://open/1", host.call("applink:getInitialLink"))
        host.plugin.onDetachedFromActivity()
        assertNull(host.call("applink:getInitialLink"))
    }

    @Test
    fun widgetItemsAndReload() {
        val host = TestHost()
        assertEquals(true, host.call("widgetkit:setItem", mapOf("key" to "k", "value" to "v")))
        assertEquals("v", host.call("widgetkit:getItem", mapOf("key" to "k")))
        assertNull(host.call("widgetkit:getItem", mapOf("key" to "other")))
        // A `setItem` call without a "key" argument is refused with false, not stored.
        assertEquals(false, host.call("widgetkit:setItem", mapOf("value" to "v")))
        // No widget providers are installed yet, so the reload count is 0.
        assertEquals(0, host.call("widgetkit:reloadAll"))

        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val own = ComponentName(app, "top.brimetor.Widget")
        widgets.addInstalledProvider(AppWidgetProviderInfo().apply { provider = own })
        // A provider from another package is not counted, so `reloadAll` answers 1 and not 2.
        widgets.addInstalledProvider(AppWidgetProviderInfo().apply { provider = ComponentName("other", "other.Widget") })
        assertEquals(1, host.call("widgetkit:reloadAll"))
        val update = shadowOf(app).broadcastIntents.last()
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.action)
        // The update broadcast is explicit, aimed at the app's own provider component.
        assertEquals(own, update.component)
    }

    @Test
    fun permissionCheckAndRequest() {
        val host = TestHost()
        val camera = mapOf("permission" to Manifest.permission.CAMERA)
        assertEquals(false, host.call("permission:check", camera))
        // A call with no "permission" argument answers false.
        assertEquals(false, host.call("permission:check"))

        // `send` returns a pending reply rather than a value, because the answer arrives only
        // after the settings screen returns a result.
        val reply = host.send("permission:request", camera)
        val started = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.action)
        // A result with a request code that is not the plugin's is not consumed, so the binding
        // answers false.
        assertFalse(host.binding.onActivityResult(started.requestCode + 1, 0, null))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The result code 0 does not decide the answer. The granted permission does, since it was
        // granted just before the matching result came back.
        assertTrue(host.binding.onActivityResult(started.requestCode, 0, null))
        assertEquals(true, host.await(reply))
        // An already granted permission answers true at once, without a settings round trip.
        assertEquals(true, host.call("permission:request", camera))

        host.plugin.onDetachedFromActivity()
        // With no activity attached, requesting a permission that is not granted answers false.
        assertEquals(false, host.call("permission:request", mapOf("permission" to Manifest.permission.RECORD_AUDIO)))
    }

    @Test
    fun pathsAreTheAppsFolders() {
        val host = TestHost()
        assertEquals(app.filesDir.absolutePath, host.call("path:files"))
        assertEquals(app.cacheDir.absolutePath, host.call("path:cache"))
        // `getExternalFilesDir` may give null, and the plugin is then expected to answer null too.
        assertEquals(app.getExternalFilesDir(null)?.absolutePath, host.call("path:external"))
    }
}
