// Stand-in for the MSA OAID SDK (the device service behind the native lib msaoaidsec, not served here):
// with a non-blank cert it answers the OAID the device holds (the system property msa.oaid), else unsupported.
package com.bun.miitmdid.core

import android.content.Context

import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

object MdidSdkHelper {
    @Volatile
    private var cert = ""

    @JvmStatic
    fun InitCert(context: Context, cert: String): Boolean {
        this.cert = cert
        return cert.isNotBlank()
    }

    @JvmStatic
    fun InitSdk(context: Context, log: Boolean, listener: IIdentifierListener): Int {
        val oaid = System.getProperty("msa.oaid").orEmpty()
        val supported = cert.isNotBlank() && oaid.isNotBlank()
        listener.onSupport(object : IdSupplier {
            override fun isSupported(): Boolean = supported

            override fun getOAID(): String = if (supported) oaid else ""
        })
        return if (supported) 0 else -1
    }
}
