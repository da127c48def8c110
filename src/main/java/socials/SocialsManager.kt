/*
 * Maps each platform to one provider; registering a platform again replaces its provider, and find
 * returns null for a platform never registered.
 */
package socials

import top.brimetor.base.socials.SocialsProvider

object SocialsManager {
    private val providers = HashMap<SocialsPlatform, SocialsProvider>()

    fun register(platform: SocialsPlatform, provider: SocialsProvider) {
        providers[platform] = provider
    }

    fun find(platform: SocialsPlatform): SocialsProvider? = providers[platform]
}
