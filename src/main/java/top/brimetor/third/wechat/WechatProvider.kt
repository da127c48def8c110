/*
 * Implements WeChat login, payment and sharing on top of the WeChat Open SDK. Each request is
 * checked and then sent through the IWXAPI that initApi builds. Its callback is stored in a
 * per-kind field only when sendReq succeeds; a failure before that point calls the callback at
 * once with code -3. The reply later comes back through WXEntryActivity into dispatchResp, which
 * routes it by type to a handler that invokes and clears the stored callback. Either setup or
 * initialize must run first, because app is lateinit and api stays null until initApi runs.
 */
package top.brimetor.third.wechat

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import manifest.ManifestReader

import socials.SocialsPlatform

import socialsdata.AuthResult
import socialsdata.PayResult
import socialsdata.ShareData
import socialsdata.ShareResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import top.brimetor.App
import top.brimetor.base.socials.SocialsProvider

/**
 * 微信 provider 实现：授权、支付、分享。
 *
 * 支付 / 授权 / 分享三类回调分别保存在 payCallback / authCallback / shareCallback 中，
 * 收到微信回调或 release 时调用并清空。
 */
class WechatProvider : SocialsProvider() {

    /**
     * Assigned in setup and in initialize.
     */
    private lateinit var app: App

    /**
     * Null until initApi runs; every availability check and request treats null as unavailable.
     */
    private var api: IWXAPI? = null

    /**
     * Each field holds at most one pending callback. A second request of the same kind made before
     * the reply arrives overwrites the first callback, which is then never invoked.
     */
    private var payCallback: ((PayResult) -> Unit)? = null
    private var authCallback: ((AuthResult) -> Unit)? = null
    private var shareCallback: ((ShareResult) -> Unit)? = null

    override fun getPlatform(): SocialsPlatform = SocialsPlatform.Wechat

    override fun priority(): Int = 0

    /**
     * With agreed false no API is created here; api stays null until initialize runs, and every
     * request fails with -3 before then.
     */
    override fun setup(app: App, agreed: Boolean) {
        super.setup(app, agreed)
        this.app = app
        if (agreed) {
            initApi(app)
        }
    }

    override fun initialize(app: App) {
        // Unlike setup, this always builds the API. If it runs after setup(app, true), initApi
        // runs a second time, creating another API and registering another receiver.
        this.app = app
        initApi(app)
    }

    /**
     * Passing null makes each handler report cancellation (-2) to its pending callback and then
     * clear it. The null checks skip any kind that has nothing waiting.
     */
    override fun release() {
        if (payCallback != null) onPayResp(null)
        if (authCallback != null) onAuthResp(null)
        if (shareCallback != null) onShareResp(null)
    }

    // ---------- 可用性 ----------

    override fun isAvailable(app: App): Boolean = api?.isWXAppInstalled == true

    /**
     * Uses the same test as isAvailable, so sharing is offered only when the API exists and
     * reports WeChat as installed.
     */
    override fun isShareAvailable(app: App): Boolean = api?.isWXAppInstalled == true

    // ---------- 授权 ----------

    override fun authorize(activity: Activity?, callback: (AuthResult) -> Unit) {
        // Checking api first short-circuits before app is read, so a provider that was never set
        // up answers -3 instead of throwing on the uninitialized lateinit app.
        if (api == null || !isAvailable(app)) {
            callback(AuthResult(false, -3, message = "授权失败"))
            return
        }
        // Asks for the snsapi_userinfo scope; a null api at this point counts as not sent.
        val requested = api?.sendReq(SendAuth.Req().apply { scope = "snsapi_userinfo" }) ?: false
        if (!requested) {
            callback(AuthResult(false, -3, message = "授权失败"))
            return
        }
        // Stored only after a successful send, so a failed send reports exactly once and leaves no
        // callback waiting.
        authCallback = callback
    }

    // ---------- 支付 ----------

    override fun pay(activity: Activity?, payString: String, callback: (PayResult) -> Unit) {
        // Malformed JSON becomes null instead of throwing and joins the -3 parameter error below.
        // For example, {"appid":"x"} also fails because it has no sign.
        val info = runCatching { JSONObject(payString) }.getOrNull()
        if (api == null || activity == null || !isAvailable(app) ||
            info == null || !info.has("appid") || !info.has("sign")
        ) {
            callback(PayResult(false, -3, "参数不完整"))
            return
        }

        // Only appid and sign are required. Any other missing key becomes an empty string through
        // optString.
        val req = PayReq().apply {
            appId = info.optString("appid").orEmpty()
            prepayId = info.optString("prepayid").orEmpty()
            nonceStr = info.optString("noncestr").orEmpty()
            packageValue = info.optString("package").orEmpty()
            partnerId = info.optString("partnerid").orEmpty()
            timeStamp = info.optString("timestamp").orEmpty()
            sign = info.optString("sign").orEmpty()
        }
        // A false result, or null from a null api, reports failure right away without storing the
        // callback.
        if (api?.sendReq(req) != true) {
            callback(PayResult(false, -3, "发起支付失败"))
            return
        }
        payCallback = callback
    }

    // ---------- 分享 ----------

    override fun share(
        activity: Activity?,
        data: ShareData,
        socialsPlatform: SocialsPlatform,
        callback: (ShareResult) -> Unit
    ) {
        // Runs on Dispatchers.IO, so data.image() and data.thumbnail() are called off the caller's
        // thread, and every early failure callback is invoked on an IO thread.
        MainScope().launch(Dispatchers.IO) {
            if (api == null || !isAvailable(app)) {
                callback(ShareResult(false, -3, "分享失败"))
                return@launch
            }

            val req = SendMessageToWX.Req().apply {
                // WechatCircle posts to the timeline. Any other platform value, Wechat included,
                // sends to a chat session.
                scene = if (socialsPlatform == SocialsPlatform.WechatCircle) {
                    SendMessageToWX.Req.WXSceneTimeline
                } else {
                    SendMessageToWX.Req.WXSceneSession
                }
            }

            // 0：文本，1：图片，2：网页
            val wxMedia = when (data.type) {
                0 -> WXMediaMessage().apply {
                    mediaObject = WXTextObject().apply { text = data.text.orEmpty() }
                    description = data.description.orEmpty()
                }
                1 -> WXMediaMessage().apply {
                    // Image messages carry both the full image and a separate thumbnail; text
                    // messages set no title or thumbnail.
                    mediaObject = WXImageObject(data.image())
                    description = data.description.orEmpty()
                    title = data.title.orEmpty()
                    setThumbImage(data.thumbnail())
                }
                2 -> WXMediaMessage(WXWebpageObject().apply {
                    webpageUrl = data.url.orEmpty()
                }).apply {
                    description = data.description.orEmpty()
                    title = data.title.orEmpty()
                    setThumbImage(data.thumbnail())
                }
                else -> null
            }
            // Any type other than 0, 1 or 2, for example 3, ends here with -3 before anything is
            // sent.
            if (wxMedia == null) {
                callback(ShareResult(false, -3, "不支持的消息类型"))
                return@launch
            }

            req.message = wxMedia
            if (api?.sendReq(req) != true) {
                callback(ShareResult(false, -3, "分享失败"))
                return@launch
            }
            // Written from the IO thread, and only after sendReq returned true.
            shareCallback = callback
        }
    }

    // ---------- 内部回调 ----------

    /** 由 [WXEntryActivity] 调用，分发三类回调。 */
    fun dispatchResp(resp: BaseResp?) {
        // A null response, or any type not listed, is ignored and leaves the stored callbacks
        // pending.
        when (resp) {
            null -> return
            is SendAuth.Resp -> onAuthResp(resp)
            is PayResp -> onPayResp(resp)
            is SendMessageToWX.Resp -> onShareResp(resp)
        }
    }

    /**
     * Returns false when api is null or the SDK does not accept the intent; in that case
     * WXEntryActivity finishes itself.
     */
    fun handleIntent(eventHandler: IWXAPIEventHandler, intent: Intent?): Boolean {
        return api?.handleIntent(intent, eventHandler) == true
    }

    /**
     * Requests initiated from WeChat are accepted and dropped.
     */
    fun onReq(req: BaseReq?) {}

    /**
     * A null resp comes from release and reports cancellation (-2). Otherwise ERR_OK maps to 0,
     * ERR_USER_CANCEL maps to -2 and any other code maps to -3. All three results carry the raw
     * errCode as text along with prepayId, returnKey and extData.
     */
    private fun onPayResp(resp: PayResp?) {
        if (resp == null) {
            payCallback?.invoke(PayResult(false, -2, "取消支付"))
        } else {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> payCallback?.invoke(
                    PayResult(
                        true, 0, "支付成功",
                        resp.errCode.toString(),
                        mapOf(
                            "prepayId" to resp.prepayId,
                            "returnKey" to resp.returnKey,
                            "extData" to resp.extData
                        )
                    )
                )
                BaseResp.ErrCode.ERR_USER_CANCEL -> payCallback?.invoke(
                    PayResult(
                        false, -2, "支付取消",
                        resp.errCode.toString(),
                        mapOf(
                            "prepayId" to resp.prepayId,
                            "returnKey" to resp.returnKey,
                            "extData" to resp.extData
                        )
                    )
                )
                else -> payCallback?.invoke(
                    PayResult(
                        false, -3, "支付失败",
                        resp.errCode.toString(),
                        mapOf(
                            "prepayId" to resp.prepayId,
                            "returnKey" to resp.returnKey,
                            "extData" to resp.extData
                        )
                    )
                )
            }
        }
        // Cleared after the invoke, so a repeated response finds no callback and does nothing.
        payCallback = null
    }

    /**
     * Only a success passes resp.code, the authorization code, to the caller. A cancel gives -2,
     * and any other errCode gives -3.
     */
    private fun onAuthResp(resp: SendAuth.Resp?) {
        if (resp == null) {
            authCallback?.invoke(AuthResult(false, -2, message = "授权取消"))
        } else {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> authCallback?.invoke(
                    AuthResult(true, 0, resp.code, message = "授权成功")
                )
                BaseResp.ErrCode.ERR_USER_CANCEL -> authCallback?.invoke(
                    AuthResult(false, -2, message = "授权取消")
                )
                else -> authCallback?.invoke(
                    AuthResult(false, -3, message = "授权失败")
                )
            }
        }
        authCallback = null
    }

    /**
     * Only ERR_OK is told apart, so a user cancel inside WeChat reports -3, while a null resp from
     * release reports -2.
     */
    private fun onShareResp(resp: SendMessageToWX.Resp?) {
        if (resp == null) {
            shareCallback?.invoke(ShareResult(false, -2, "分享取消"))
        } else {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                shareCallback?.invoke(ShareResult(true, 0, "分享成功"))
            } else {
                shareCallback?.invoke(ShareResult(false, -3, "分享失败"))
            }
        }
        shareCallback = null
    }

    /**
     * Reads appId from the manifest config under the lowercased platform name, "wechat". A missing
     * config or key leaves appId empty.
     */
    private fun initApi(app: App) {
        // 将微信 sdk 注册到 app
        val config = ManifestReader.getConfig(SocialsPlatform.Wechat.name.lowercase())
        val appId: String = config?.optString("appId").orEmpty()
        // Registers the id as soon as the API is created. The same api and appId then go to a
        // RefreshReceiver, which repeats registerApp whenever the refresh broadcast arrives.
        api = WXAPIFactory.createWXAPI(app, appId).apply {
            registerApp(appId)
        }
        // 收到微信的刷新广播时重新注册 appId
        app.registerReceiver(
            RefreshReceiver(api!!, appId),
            IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        )
    }
}
