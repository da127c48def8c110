/*
 * Drives the socials channel against the WeChat and Alipay SDKs under Robolectric. WeChat answers
 * are simulated by sending the SDK message to the app and starting the entry activity with it, so
 * replies travel the path a real answer would. Other tests cover failures without WeChat or
 * without a provider, and the re-register after a refresh broadcast.
 */
package top.brimetor

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle

import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp

import fplugin.base.TestHost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import top.brimetor.third.wechat.WXEntryActivity

@RunWith(RobolectricTestRunner::class)
class SocialsTest {
    private val app = App.instance()

    /** WeChat's own app is not here: its package is installed with the signature the SDK checks. */
    private fun installWechat() {
        // The signature the SDK compares against is read from its private field, so the fake
        // package passes the check.
        val field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(field.get(null) as String))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry") }
            }
        })
    }

    /** The answer WeChat sends back to the app's entry activity. */
    private fun answer(resp: BaseResp) {
        // The response is written into a bundle, the form the message carries it in.
        val bundle = Bundle().also { resp.toBundle(it) }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            token = "com.tencent.mm.openapi.token"
            this.bundle = bundle
        })
        // The message started an activity; its intent gets the token extra and is then used to
        // start the entry activity, which handles the answer.
        val intent = shadowOf(app).nextStartedActivity
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
    }

    private fun result(success: Boolean, code: Int, message: String) =
        mapOf("success" to success, "code" to code, "message" to message)

    @Test
    fun wechatAnswersReachTheChannelThroughTheEntryActivity() {
        val host = TestHost()
        host.call("agreePrivacy")
        installWechat()
        val wechat = mapOf("platform" to "Wechat")
        assertEquals(true, host.call("socials:isAvailable", wechat))
        assertEquals(true, host.call("socials:isShareAvailable", wechat))
        // Checking availability must not start any activity.
        assertNull(shadowOf(app).nextStartedActivity)

        // send instead of call: the reply only comes after answer delivers WeChat's response.
        val auth = host.send("socials:authorize", wechat)
        answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c1" })
        // ERR_OK maps to success with code 0, and the auth code is passed through.
        assertEquals(mapOf("success" to true, "code" to 0, "authCode" to "c1", "message" to "授权成功"), host.await(auth))

        val pay = host.send("socials:pay", wechat + ("payString" to """{"appid":"wx1","partnerid":"1","prepayid":"p1","noncestr":"n","timestamp":"1","package":"Sign=WXPay","sign":"s"}"""))
        answer(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; prepayId = "p1" })
        // A user cancel maps to code -2 with status "-2", and data holds the prepayId and null
        // extras.
        assertEquals(
            result(false, -2, "支付取消") + mapOf(
                "status" to "-2", "data" to mapOf("prepayId" to "p1", "returnKey" to null, "extData" to null)
            ),
            host.await(pay)
        )

        // A request still pending when the activity resumes is settled as cancelled.
        val share = host.send("socials:share", mapOf("platform" to "WechatCircle", "type" to 0, "text" to "hi"))
        // No answer is delivered, so no reply arrives within 1.5 seconds.
        assertEquals(TestHost.NO_REPLY, host.await(share, 1500))
        host.plugin.onActivityResumed(host.activity)
        assertEquals(result(false, -2, "分享取消"), host.await(share))
    }

    @Test
    fun requestsFailWithoutWechatOrProvider() {
        val host = TestHost()
        val wechat = mapOf("platform" to "Wechat")
        // Before agreement, the Wechat provider is found but fails each request with code -3.
        assertEquals(mapOf("success" to false, "code" to -3, "authCode" to null, "message" to "授权失败"), host.call("socials:authorize", wechat))
        assertEquals(result(false, -3, "参数不完整") + mapOf("status" to null, "data" to null), host.call("socials:pay", wechat))
        assertEquals(result(false, -3, "分享失败"), host.call("socials:share", wechat))
        host.call("agreePrivacy")
        // After agreeing, with WeChat not installed, availability and joinGroup are false.
        assertEquals(false, host.call("socials:isAvailable", wechat))
        assertEquals(false, host.call("socials:joinGroup", wechat + ("value" to "g")))

        // An unknown name matches no platform, so SocialShare itself replies false or the
        // unsupported result with code -1.
        val unknown = mapOf("platform" to "Nope")
        assertEquals(false, host.call("socials:isShareAvailable", unknown))
        assertEquals(false, host.call("socials:sendChat", unknown))
        assertEquals(result(false, -1, "unsupported"), host.call("socials:share", unknown))
        assertEquals(mapOf("success" to false, "code" to -1, "authCode" to null, "message" to "unsupported"), host.call("socials:authorize", unknown))
    }

    @Test
    fun alipayPaysThroughTheSdk() {
        val host = TestHost()
        val alipay = mapOf("platform" to "Alipay", "payString" to "bogus")
        assertEquals(true, host.call("socials:isAvailable", alipay))
        // A bogus pay string reaches the SDK and fails with -3; the status repeats the
        // resultStatus found in data.
        val paid = host.call("socials:pay", alipay) as Map<*, *>
        assertEquals(listOf(false, -3, "支付失败"), listOf(paid["success"], paid["code"], paid["message"]))
        assertEquals(paid["status"], (paid["data"] as Map<*, *>)["resultStatus"])
        // Once detached, the pay call reaches the provider with a null activity and gets code
        // -10000.
        host.plugin.onDetachedFromActivity()
        assertEquals(result(false, -10000, "activity is null") + mapOf("status" to null, "data" to null), host.call("socials:pay", alipay))
    }

    @Test
    fun wechatRefreshRegistersAgain() {
        TestHost().call("agreePrivacy")
        installWechat()
        // Cleared so that the last broadcast checked below is the one answering the refresh.
        shadowOf(app).clearBroadcastIntents()
        app.sendBroadcast(Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        TestHost.idle()
        // The refresh broadcast must make the app send its register broadcast again.
        assertEquals(
            "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
            shadowOf(app).broadcastIntents.last().action
        )
    }
}
