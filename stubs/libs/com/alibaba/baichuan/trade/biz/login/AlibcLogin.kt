// Stand-in for Alibaba Baichuan's AlibcLogin and AlibcLoginCallback: a local session, no Taobao account.
package com.alibaba.baichuan.trade.biz.login

class AlibcLogin private constructor() {
    var isLogin = false
        private set
    val session = Session()

    /**
     * Signs in at once without showing a Taobao login page, unlike Baichuan.
     */
    fun showLogin(callback: AlibcLoginCallback) {
        isLogin = true
        callback.onSuccess(0)
    }

    fun logout(callback: AlibcLoginCallback) {
        isLogin = false
        callback.onSuccess(0)
    }

    class Session {
        val nick = "local"
        val avatarUrl: String? = null
    }

    companion object {
        private val instance = AlibcLogin()
        fun getInstance() = instance
    }
}

interface AlibcLoginCallback {
    fun onSuccess(code: Int)
    fun onFailure(code: Int, msg: String)
}
