/*
 * Receives WeChat callback intents, has the registered Wechat provider parse them through the SDK,
 * and passes any request or response back to that provider before finishing. No state is kept
 * between launches, since the provider is looked up again on every call.
 */
package top.brimetor.third.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import socials.SocialsManager
import socials.SocialsPlatform

/**
 * 微信回调入口。
 *
 * 拿到回调后交给 [WechatProvider.dispatchResp] 投递，然后立即 [finish]，不在自身维护状态。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Yields null when SocialsManager has no Wechat provider, in which case every forward below
     * does nothing.
     */
    fun getProvider(): WechatProvider? = SocialsManager.find(SocialsPlatform.Wechat) as WechatProvider?

    fun dispatchIntent(intent: Intent?) {
        // An intent that no provider handles calls neither onReq nor onResp, so finish here.
        if (getProvider()?.handleIntent(this, intent) != true) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls see this callback rather than
        // the one that first launched the activity.
        setIntent(intent)
        dispatchIntent(intent)
    }

    override fun onReq(req: BaseReq?) {
        getProvider()?.onReq(req)
        finish()
    }

    override fun onResp(baseResp: BaseResp?) {
        getProvider()?.dispatchResp(baseResp)
        finish()
    }
}
