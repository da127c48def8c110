// Stand-in for the MSA OAID SDK's answer types (not served here): the listener and what it is handed.
package com.bun.miitmdid.interfaces

fun interface IIdentifierListener {
    fun onSupport(supplier: IdSupplier?)
}

interface IdSupplier {
    fun isSupported(): Boolean

    fun getOAID(): String
}
