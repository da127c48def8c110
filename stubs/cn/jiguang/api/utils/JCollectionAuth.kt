// Stand-in for the JPush Android SDK (a push service not served here): whether the SDK may collect data;
// turning it on after init lets the deferred registration go ahead.
package cn.jiguang.api.utils

import android.content.Context

import cn.jpush.android.api.JPushInterface

object JCollectionAuth {
    @Volatile
    private var auth = false

    @JvmStatic
    fun setAuth(context: Context, auth: Boolean) {
        this.auth = auth
        if (auth) JPushInterface.resume(context)
    }

    @JvmStatic
    fun getAuth(): Boolean = auth
}
