// Stand-in for ShareSDK's Wechat platform name.
package cn.sharesdk.wechat.friends

object Wechat {
    const val NAME = "Wechat"
}
