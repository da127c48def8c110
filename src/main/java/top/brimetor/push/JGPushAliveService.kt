/*
 * Empty JCommonService subclass; @Keep stops shrinking from removing or renaming it.
 */
package top.brimetor.push

import androidx.annotation.Keep

import cn.jpush.android.service.JCommonService

@Keep
class JGPushAliveService: JCommonService() {
}
