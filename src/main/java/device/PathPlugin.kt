package device

import r2.k_2
import r2.l_2

import top.brimetor.App

object PathPlugin {
    fun handleMethodCall(call: k_2, result: l_2.d_2) {
        val app = App.instance()
        when (call.a) {
            "path:files" -> result.a(app.filesDir.absolutePath)
            "path:cache" -> result.a(app.cacheDir.absolutePath)
            "path:external" -> result.a(app.getExternalFilesDir(null)?.absolutePath)
            else -> result.c()
        }
    }
}
