// Stand-in for ShareSDK's QQ platform name.
package cn.sharesdk.tencent.qq

object QQ {
    const val NAME = "QQ"
}
