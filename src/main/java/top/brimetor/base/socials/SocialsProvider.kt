/*
 * Base for payment, login and sharing providers, each tied to one SocialsPlatform. setup registers
 * the provider with SocialsManager under getPlatform(). Every operation has a default that reports
 * unsupported or returns false, so subclasses override only what their platform offers.
 */
package top.brimetor.base.socials

import android.app.Activity
import android.content.Intent

import socials.SocialsManager
import socials.SocialsPlatform

import socialsdata.AuthResult
import socialsdata.PayResult
import socialsdata.ShareData
import socialsdata.ShareResult

import top.brimetor.App
import top.brimetor.base.privacy.PrivacyInitiator

abstract class SocialsProvider : PrivacyInitiator{
    override fun setup(app: App, agreed: Boolean) {
        // getPlatform() is abstract, so the subclass's platform is the registry key. Registration
        // happens whether agreed is true or false.
        SocialsManager.register(getPlatform(), this)
    }
    override fun allowsProcess(process: String, defaultValue: Boolean): Boolean {
        return defaultValue
    }

    open fun isAvailable(app:App) : Boolean {
        return false
    }

    abstract fun getPlatform() : SocialsPlatform
    /**
     * This default, like authorize and share, calls the callback at once on the caller's thread
     * with an unsupported result.
     */
    open fun pay(activity: Activity?, payString : String, callback: (PayResult) -> Unit){
        callback(PayResult.unsupported())
    }
    open fun authorize(activity: Activity?, callback: (AuthResult) -> Unit){
        callback(AuthResult.unsupported())
    }

    open fun share(activity: Activity?, data: ShareData, socialsPlatform: SocialsPlatform, callback : (ShareResult) -> Unit){
        callback(ShareResult.unsupported())
    }

    open fun isShareAvailable(app: App) : Boolean {
        return false
    }

    open fun joinGroup(activity: Activity?, joinStr: String) : Boolean {
        return false
    }

    open fun sendChat(activity: Activity?, chatStr: String) : Boolean{
        return false
    }

    open fun onActivityResult(activity : Activity?, requestCode : Int, resultCode : Int, data : Intent?) : Boolean {
        return false
    }

    open fun release() {

    }
}
