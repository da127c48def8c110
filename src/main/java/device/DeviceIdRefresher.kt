package device

import com.bun.miitmdid.core.MdidSdkHelper

import oaid.OaidCertStore

import top.brimetor.App

object DeviceIdRefresher {
    /**
     * Asks the OAID SDK with the stored cert; a supported answer becomes the `oaid` device param.
     */
    fun refresh(app: App) {
        runCatching {
            MdidSdkHelper.InitCert(app, OaidCertStore.getCert())
            MdidSdkHelper.InitSdk(app, false) { supplier ->
                val oaid = supplier?.takeIf { it.isSupported() }?.getOAID()
                if (!oaid.isNullOrBlank()) DeviceInfo.params["oaid"] = oaid
            }
        }
    }
}
