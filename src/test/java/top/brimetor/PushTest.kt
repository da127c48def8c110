/*
 * Checks the push side under Robolectric: the token becomes the registration ID once privacy is
 * agreed, push broadcasts become analytics events, and the keep-alive service is declared.
 */
package top.brimetor

import analytics.AnalyticsPlugin

import android.content.ComponentName
import android.content.Intent

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.service.JPushMessageReceiver

import fplugin.base.TestHost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import pushtoken.PushTokenStore

import top.brimetor.base.analysis.AnalysisProvider
import top.brimetor.push.JGPushAliveService

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = App.instance()

    /**
     * Sends a push broadcast of the given type and id to this package, then runs the main looper
     * so the receiver has handled it before the caller asserts.
     */
    private fun send(type: String, id: String) {
        app.sendBroadcast(
            Intent(JPushMessageReceiver.ACTION).setPackage(app.packageName)
                .putExtra(JPushMessageReceiver.EXTRA_TYPE, type).putExtra(JPushMessageReceiver.EXTRA_ID, id)
        )
        TestHost.idle()
    }

    @Test
    fun theTokenIsTheRegistrationOnceAgreed() {
        val host = TestHost()
        // Before agreement no token is stored, and the reply is an empty string.
        assertEquals("", host.call("push:getToken"))
        assertNull(PushTokenStore.get())
        host.call("agreePrivacy")
        // Runs the main-looper work left by the agreement before the token is asked for again.
        TestHost.idle()
        val token = host.call("push:getToken") as String
        assertTrue(token.isNotBlank())
        assertEquals(JPushInterface.getRegistrationID(app), token)
        assertEquals(token, PushTokenStore.get())
        // A blank registration id must not overwrite the stored token.
        send(JPushMessageReceiver.TYPE_REGISTER, " ")
        assertEquals(token, PushTokenStore.get())
    }

    @Test
    fun notificationsBecomeAnalyticsEvents() {
        val events = ArrayList<String>()
        // Registered under "test"; another registration with that name would replace it.
        AnalyticsPlugin.register("test", object : AnalysisProvider() {
            override fun initialize(app: App) {}

            override fun getName() = "test"

            override fun report(app: App, event: String, params: Map<String, String>?) {
                events.add("$event $params")
            }

            override fun reportException(app: App, e: String) {}
        })
        send(JPushMessageReceiver.TYPE_ARRIVED, "m1")
        send(JPushMessageReceiver.TYPE_DISMISS, "m2")
        send(JPushMessageReceiver.TYPE_OPENED, "m3")
        // Arrived, dismissed and opened notifications map to distinct event names, each with the
        // message id as mid.
        assertEquals(
            listOf("PushMessageArrived {mid=m1}", "PushMessageDismiss {mid=m2}", "PushMessageOpened {mid=m3}"),
            events
        )
    }

    @Test
    fun theAliveServiceIsDeclared() {
        // getServiceInfo throws when the service is not declared, so simply returning passes the
        // check.
        app.packageManager.getServiceInfo(ComponentName(app, JGPushAliveService::class.java), 0)
        // The service offers no binding: onBind returns null.
        assertNull(Robolectric.buildService(JGPushAliveService::class.java).create().get().onBind(Intent()))
    }
}
