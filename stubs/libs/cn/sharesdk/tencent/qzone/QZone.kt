// Stand-in for ShareSDK's QZone platform name.
package cn.sharesdk.tencent.qzone

object QZone {
    const val NAME = "QZone"
}
