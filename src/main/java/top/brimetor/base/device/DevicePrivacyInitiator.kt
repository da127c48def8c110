/*
 * Sets up device information for the app. DeviceInfo.init runs in setup and again in initialize.
 * Its priority of 1000 is higher than the 100 used by the analytics and push providers.
 */
package top.brimetor.base.device

import device.DeviceInfo

import top.brimetor.App
import top.brimetor.base.privacy.PrivacyInitiator

class DevicePrivacyInitiator : PrivacyInitiator {
    override fun initialize(app: App) {
        DeviceInfo.init(app)
    }

    override fun setup(app: App, privacyGranted: Boolean) {
        //load msalib
        runCatching {
            // A failure to load the native library is swallowed, so DeviceInfo.init still runs.
            System.loadLibrary("msaoaidsec")
        }
        DeviceInfo.init(app)
    }

    override fun priority(): Int {
        return 1000
    }

    override fun allowsProcess(process: String, allowed: Boolean): Boolean {
        return super<PrivacyInitiator>.allowsProcess(process, allowed)
    }
}
