/*
 * The platform argument must equal one of these names; their order is the order providers are
 * consulted in.
 */
package socials

enum class SocialsPlatform {
    Wechat, WechatCircle, Alipay
}
