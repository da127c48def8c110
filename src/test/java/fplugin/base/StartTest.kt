/*
 * Runs under Robolectric with the real App started from the manifest, driving every call through
 * TestHost to check initiator order, meta-data conversion, the agreement flow and notImplemented
 * for unknown methods.
 */
package fplugin.base

import cn.jiguang.api.utils.JCollectionAuth

import com.umeng.commonsdk.UMConfigure

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import top.brimetor.App
import top.brimetor.third.umeng.UmengAnalysisProvider

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appSetsUpTheInitiatorsByPriority() {
        // The expected order is also the construction order in App, so the priority sort and the
        // process filter must keep all six in place.
        assertEquals(
            listOf(
                "DevicePrivacyInitiator", "BrimetorAnalysis", "UmengAnalysisProvider",
                "JGPushProvider", "WechatProvider", "AlipaySocialsProvider"
            ),
            App.instance().initiators.map { it.javaClass.simpleName }
        )
    }

    @Test
    fun manifestGetConvertsTheConfig() {
        val app = App.instance()
        // Adds a JSON array string to the installed meta-data, so manifest:get has a nested array
        // to convert.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
            .metaData.putString("list", "[1,{\"b\":[]}]")
        val host = TestHost()
        assertEquals(mapOf("appId" to "wx0000000000000000"), host.call("manifest:get", mapOf("key" to "wechat")))
        // The parsed JSON comes back as plain lists and maps: 1 stays an Int, and the empty array
        // becomes an empty list.
        assertEquals(listOf(1, mapOf("b" to listOf<Any>())), host.call("manifest:get", mapOf("key" to "list")))
        assertEquals("dev", host.call("manifest:get", mapOf("key" to "channel")))
        assertNull(host.call("manifest:get", mapOf("key" to "missing")))
        // With no key argument at all, the reply is null, the same as for a missing key.
        assertNull(host.call("manifest:get"))
    }

    @Test
    fun agreeingInitializesTheInitiators() {
        val host = TestHost()
        // Collection authorization is switched off first, so the true asserted below can only come
        // from agreeing.
        JCollectionAuth.setAuth(App.instance(), false)
        assertEquals(false, host.call("isAgreePrivacy"))
        assertEquals(true, host.call("agreePrivacy"))
        assertEquals(true, host.call("isAgreePrivacy"))
        assertTrue(JCollectionAuth.getAuth())
        assertTrue(UMConfigure.getInitStatus())
        // Initialization must have configured Umeng with the expected app key.
        assertEquals("5f0000000000000000000000", UMConfigure.sAppkey)
        // The hook may come before setup.
        UmengAnalysisProvider().initialize(App.instance())
    }

    @Test
    fun unknownMethodsAreNotImplemented() {
        val host = TestHost()
        // Each prefix reaches its own handler, whose else branch must answer notImplemented; the
        // method name serves as the assertion message.
        listOf("nope", "app:nope", "push:nope", "socials:nope", "widgetkit:nope", "applink:nope", "permission:nope", "path:nope")
            .forEach { assertEquals(it, TestHost.NOT_IMPLEMENTED, host.call(it)) }
    }
}
