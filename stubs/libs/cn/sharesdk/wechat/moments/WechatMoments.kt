// Stand-in for ShareSDK's WechatMoments platform name.
package cn.sharesdk.wechat.moments

object WechatMoments {
    const val NAME = "WechatMoments"
}
