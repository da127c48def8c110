package channel

import android.content.Context

import manifest.ManifestReader

object ChannelHelper {
    /** The `channel` meta-data of the app the context belongs to, "" when absent. */
    fun getChannel(context: Context): String = ManifestReader.read("channel") as? String ?: ""
}
