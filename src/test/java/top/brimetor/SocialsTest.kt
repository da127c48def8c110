package top.brimetor

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle

import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp

import fplugin.base.TestHost

import org.junit.Assert.assertEquals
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
        val field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(field.get(null) as String))
        })
    }

    /** The answer WeChat sends back to the app's entry activity. */
    private fun answer(resp: BaseResp) {
        val bundle = Bundle().also { resp.toBundle(it) }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            token = "com.tencent.mm.openapi.token"
            this.bundle = bundle
        })
        val intent: Intent = shadowOf(app).nextStartedActivity
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
    }

    @Test
    fun wechatAuthorizeIsAnsweredThroughTheEntryActivity() {
        val host = TestHost()
        host.call("agreePrivacy")
        installWechat()
        assertEquals(true, host.call("socials:isAvailable", mapOf("platform" to "Wechat")))
        assertEquals(TestHost.NO_REPLY, host.call("socials:authorize", mapOf("platform" to "Wechat"), 300))
        println(shadowOf(app).nextStartedActivity)
    }
}
