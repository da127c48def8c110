/*
 * Contract for components set up with a consent flag, each giving a priority and a per-process
 * check.
 */
package top.brimetor.base.privacy

import top.brimetor.App

interface PrivacyInitiator {

    /**
     * 提供一个尽量靠前的的时机给外部提供者进行初始化，便于更新隐私权限等
     */
    fun initialize(app: App)

    fun setup(app: App, privacyGranted: Boolean)


    fun priority(): Int

    /**
     * 是该进程下允许进行初始化
     */
    fun allowsProcess(process: String, allowed: Boolean): Boolean {
        return true
    }
}
