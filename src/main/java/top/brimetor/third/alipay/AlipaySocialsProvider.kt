/*
 * Alipay payment provider: pay runs the SDK's blocking payV2 on the IO dispatcher and maps its
 * resultStatus to a PayResult delivered on the main dispatcher. It always reports itself
 * available, with priority 0, and keeps the base defaults for authorization and sharing.
 */
package top.brimetor.third.alipay

import android.app.Activity

import androidx.annotation.Keep

import com.alipay.sdk.app.PayTask

import socials.SocialsPlatform

import socialsdata.PayResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import top.brimetor.App
import top.brimetor.base.socials.SocialsProvider

@Keep
class AlipaySocialsProvider : SocialsProvider() {
    override fun initialize(app: App) {

    }

    override fun isAvailable(app: App): Boolean {
        return true
    }

    override fun priority(): Int {
        return 0
    }

    override fun getPlatform(): SocialsPlatform {
        return SocialsPlatform.Alipay
    }

    override fun pay(activity: Activity?, payString: String, callback: (PayResult) -> Unit) {
        // Without an activity no PayTask can be built, so the callback fires at once with code
        // -10000.
        if (activity == null) {
            callback(PayResult(false, -10000, "activity is null"))
            return
        }

        MainScope().launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                // runCatching turns any exception from payV2 into null, which is handled below
                // with code -3.
                kotlin.runCatching {
                    PayTask(activity).payV2(payString, false)
                }.getOrNull()
            }

            if (result == null) {
                callback(PayResult(false, -3, "支付异常"))
                return@launch
            }

            // A missing resultStatus becomes the text "null" and falls to the failure branch, so
            // an empty result map gives code -3.
            val status = result["resultStatus"] ?: "null"
            when (status) {
                "9000" -> {
                    callback(PayResult(true, 0, "支付成功", status, result))
                }
                "6001" -> {
                    callback(PayResult(false, -2, "取消支付", status, result))
                }
                else -> {
                    callback(PayResult(false, -3, "支付失败", status, result))
                }
            }

        }

    }
}
