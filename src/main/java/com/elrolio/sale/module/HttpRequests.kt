/*
 * Wraps one Retrofit service behind methods that each take an RxJava Subscriber, start one request
 * and return nothing. The service is built once, when the object is first used. The account and
 * user-data methods build a ParamsMap from the same values they send, adding the device id, a
 * seconds timestamp and a random nonce, and send the MD5 of that map's string form as sign. The
 * catalogue methods send their arguments unsigned. Every call ends in toSubscribe, so network work
 * runs on the IO scheduler and the subscriber is called back on the Android main thread.
 */
package com.elrolio.sale.module

import com.google.gson.GsonBuilder
import com.heaven7.core.util.MD5Util
import com.elrolio.sale.bean.AdHbInfo
import com.elrolio.sale.bean.AdzoneidInfo
import com.elrolio.sale.bean.BannerData
import com.elrolio.sale.bean.CodeResult
import com.elrolio.sale.bean.Home
import com.elrolio.sale.bean.ProductData
import com.elrolio.sale.bean.ProductInfo
import com.elrolio.sale.bean.ProfitInfo
import com.elrolio.sale.bean.Result
import com.elrolio.sale.bean.TeamInfo
import com.elrolio.sale.bean.Version
import com.elrolio.sale.views.ParamsMap
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object HttpRequests {
    /**
     * Seconds. Only the connect timeout uses it, so read and write timeouts stay at OkHttp's
     * defaults.
     */
    private val DEFAULT_TIMEOUT = 10
    private val retrofit: Retrofit
    /**
     * Passed to retry(), so a failed request is resubscribed once more, at most two attempts in
     * all. getCode, getMineProfitData and getVersion skip retry and make a single attempt.
     */
    private val retryCount = 1L;
    private val taoService: TaoService

    init {

        val httpClientBuilder = OkHttpClient.Builder()
        httpClientBuilder.connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)

        // Lenient Gson accepts some JSON that strict parsing rejects, such as unquoted names.
        val gson = GsonBuilder()
                .setLenient()
                .create()

        // Retrofit asks converter factories in the order they are added, so
        // ToStringConverterFactory gets the first chance at each body type before Gson. Retrofit
        // requires the base URL to end with a slash.
        retrofit = Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ToStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://app.example/api/")
                .build()
        // Created after retrofit is assigned; every public method below goes through this one
        // instance.
        taoService = retrofit.create(TaoService::class.java)
    }

    /**
     * The Observable from TaoService does nothing until subscribed, so this call is what starts
     * the request. subscribeOn(io) runs it off the main thread. observeOn(mainThread) delivers
     * onNext, onError and onCompleted on the UI thread, so subscribers may update views.
     * unsubscribeOn(io) keeps cancelling the call off the main thread.
     */
    private fun <T> toSubscribe(o: Observable<T>, s: Subscriber<T>) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s)
    }

    /*
      用户登录
     */
    fun login(subscriber: Subscriber<Result>, account: String, pwd: String) {
        // The server receives the MD5 of the password rather than the plain text, and the sign is
        // built from this hashed value as well.
        var password = MD5Util.encode(pwd);
        var token = Constant.push_token;
        var device = Constant.phone_imei
        // Unix time in seconds, e.g. 12345678 ms / 1000 gives "12345".
        var time = (System.currentTimeMillis() / 1000).toString()
        // Math.random() is in [0, 1), so 1 + r*9 is in [1, 10) and the nonce is a six-digit number
        // from 100000 to 999999; r = 0.5 gives 5.5 * 100000 = "550000".
        var nonce = ((1 + Math.random() * 9) * 100000).toInt().toString()
        var params: ParamsMap = ParamsMap()
        params.put("account", account)
        params.put("password", password)
        params.put("token", token)
        params.put("device", device)
        params.put("time", time)
        params.put("nonce", nonce)
        // The sign is the MD5 of the map's string form, so the map must hold exactly the values
        // passed to taoService.login below. Changing a parameter in one place without the other
        // makes the sign disagree with the request.
        var sign = MD5Util.encode(params.toString())
        // time, nonce and sign are computed once, so the retry resends the same values.
        var o = taoService.login(account, password, token, device, time, nonce, sign)
                .retry(retryCount)
        toSubscribe(o, subscriber);
    }

    /*
    用户注册
    */
    fun register(subscriber: Subscriber<Result>, account: String, pwd: String, verify_code: String, invite_code: String) {
        var password = MD5Util.encode(pwd);
        var device = Constant.phone_imei
        var time = (System.currentTimeMillis() / 1000).toString()
        var nonce = ((1 + Math.random() * 9) * 100000).toInt().toString()
        var params: ParamsMap = ParamsMap()
        params.put("account", account)
        params.put("password", password)
        params.put("verify_code", verify_code)
        // invite_code enters the signed map only when non-empty, matching the branch below.
        if (invite_code.isNotEmpty())
            params.put("invite_code", invite_code)
        params.put("device", device)
        params.put("time", time)
        params.put("nonce", nonce)
        var sign = MD5Util.encode(params.toString())
        // Two TaoService overloads: the one taking invite_code is used only when it is non-empty,
        // so the request carries exactly the fields the sign covers.
        if (invite_code.isNotEmpty()) {
            var o = taoService.register(account, password, verify_code, invite_code, device, time, nonce, sign).retry(retryCount)
            toSubscribe(o, subscriber);
        } else {
            var o = taoService.register(account, password, verify_code, device, time, nonce, sign).retry(retryCount)
            toSubscribe(o, subscriber);
        }

    }

    /*
   忘记密码
   */
    fun forgetPwd(subscriber: Subscriber<Result>, account: String, pwd: String, code: String) {
        // As in login, the new password is hashed before both signing and sending; the code is
        // signed under the name verify_code.
        var password = MD5Util.encode(pwd);
        var device = Constant.phone_imei
        var time = (System.currentTimeMillis() / 1000).toString()
        var nonce = ((1 + Math.random() * 9) * 100000).toInt().toString()
        var params: ParamsMap = ParamsMap()
        params.put("account", account)
        params.put("password", password)
        params.put("verify_code", code)
        params.put("device", device)
        params.put("time", time)
        params.put("nonce", nonce)
        var sign = MD5Util.encode(params.toString())
        var o = taoService.forgetPasswd(account, password, code, device, time, nonce, sign)
                .retry(retryCount)
        toSubscribe(o, subscriber);
    }

    /*
获取验证码
 */
    fun getCode(subscriber: Subscriber<CodeResult>, phone: String) {
        var device = Constant.phone_imei
        var time = (System.currentTimeMillis() / 1000).toString()
        var nonce = ((1 + Math.random() * 9) * 100000).toInt().toString()
        var params: ParamsMap = ParamsMap()
        params.put("phone", phone)
        params.put("device", device)
        params.put("time", time)
        params.put("nonce", nonce)
        var sign = MD5Util.encode(params.toString())
        // No retry here, so an error reaches the subscriber after one attempt.
        var o = taoService.getCode(phone, device, time, nonce, sign)
        toSubscribe(o, subscriber);
    }

    /*
    我的佣金明细接口
    */
    fun getMineProfitData(subscriber: Subscriber<Result>, uid: String) {
        var device = Constant.phone_imei
        var time = (System.currentTimeMillis() / 1000).toString()
        var nonce = ((1 + Math.random() * 9) * 100000).toInt().toString()
        var params: ParamsMap = ParamsMap()
        params.put("uid", uid)
        params.put("device", device)
        params.put("time", time)
        params.put("nonce", nonce)
        var sign = MD5Util.encode(params.toString())
        // The second argument is sent as null and is not part of the signed map; this signed call
        // also has no retry.
        var o = taoService.getProfitData(uid, null, device, time, nonce, sign)
        toSubscribe(o, subscriber);
    }

    /**
     * Unsigned, and the Home object reaches the subscriber as the service returns it, without
     * HttpResultFunc.
     */
    fun getHome(subscriber: Subscriber<Home>) {
        var o = taoService.getHome().retry(retryCount)
        toSubscribe(o, subscriber);
    }

    /**
     * Unlike the signed calls, no device, time, nonce or sign is sent; the nullable filters are
     * passed to TaoService as given.
     */
    fun getProduct(subscriber: Subscriber<ProductData>, page: Int, categoryId: String?, isTop: Int?, isBrand: Int?,
                   priceLow: String?, priceHigh: String?, quanprice: Int?, orderBy: String?, sort: String?,
                   keyword: String?, agentid: String?) {
        // HttpResultFunc strips the HttpResult envelope so the subscriber gets only its data. map
        // sits before retry, so a retry resubscribes the whole chain and repeats the request.
        var o = taoService.getProduct(page, categoryId, isTop, isBrand, priceLow, priceHigh, quanprice, orderBy, sort, keyword, agentid)
                .map(HttpResultFunc()).retry(retryCount)
        toSubscribe(o, subscriber);
    }

    /**
     * pageSize is chosen by the caller here, and the BannerData is unwrapped from HttpResult the
     * same way.
     */
    fun getTopicOrBrand(subscriber: Subscriber<BannerData>, page: Int, type: String, pageSize: Int) {
        var o = taoService.getTopicOrBrand(page, type, pageSize)
                .map(HttpResultFunc()).retry(retryCount)
        toSubscribe(o, subscriber);
    }

    fun getTopicProduct(subscriber: Subscriber<ProductData>, page: Int, topicid: String, priceLow: String?, priceHigh: String?,
                        orderBy: String?, sort: String?) {
        var o = taoService.getTopicProduct(page, topicid, priceLow, priceHigh, orderBy, sort)
                .map(HttpResultFunc()).retry(retryCount)
        toSubscribe(o, subscriber);
    }

    /**
     * Same as getTopicProduct, except the request is addressed by url instead of a topic id.
     */
    fun getTopicProductByUrl(subscriber: Subscriber<ProductData>, url: String?, page: Int,
                             priceLow: String?, priceHigh: String?, orderBy: String?, sort: String?) {
        var o = taoService.getTopicProductByUrl(url, page, priceLow, priceHigh, orderBy, sort)
                .map(HttpResultFunc()).retry(retryCount)
        toSubscribe(o, subscriber);
    }

    /**
     * One attempt only, and the Version object is delivered without HttpResultFunc.
     */
    fun getVersion(subscriber: Subscriber<Version>) {
        var o = taoService.getVersion()
        toSubscribe(o, subscriber);
    }

    /**
     * getQuanLink, getAdzoneid and getAdHbInfo are unsigned and pass the service's object straight
     * to the subscriber, retried once.
     */
    fun getQuanLink(subscriber: Subscriber<ProductInfo>, id: String, agentid: String) {
        var o = taoService.getQuanLink(id, agentid)
                .retry(retryCount)
        toSubscribe(o, subscriber);
    }

    fun getAdzoneid(subscriber: Subscriber<AdzoneidInfo>, agentid: String) {
        var o = taoService.getAdzoneid(agentid)
                .retry(retryCount)
        toSubscribe(o, subscriber);
    }

    /**
     * agentid may be null here, unlike in the two methods above.
     */
    fun getAdHbInfo(subscriber: Subscriber<AdHbInfo>, agentid: String?) {
        var o = taoService.getAdHb(agentid)
                .retry(retryCount)
        toSubscribe(o, subscriber);
    }

    /**
     * The signed calls from here down take a MySubscriber, which toSubscribe accepts as a
     * Subscriber of the same type. type and page are Strings and are signed exactly as passed.
     */
    fun getTeam(subscriber: MySubscriber<TeamInfo>, uid: String, type: String, page: String) {
        var device = Constant.phone_imei
        var time = (System.currentTimeMillis() / 1000).toString()
        var nonce = ((1 + Math.random() * 9) * 100000).toInt().toString()
        var params: ParamsMap = ParamsMap()
        params.put("uid", uid)
        params.put("type", type)
        params.put("page", page)
        params.put("device", device)
        params.put("time", time)
        params.put("nonce", nonce)
        var sign = MD5Util.encode(params.toString())
        var o = taoService.getTeam(uid, type, page, device, time, nonce, sign)
                .retry(retryCount)
        toSubscribe(o, subscriber);
    }

    /**
     * date goes into the signed map and the request as passed; no formatting is applied here.
     */
    fun getProfit(subscriber: MySubscriber<ProfitInfo>, uid: String, type: String, date: String) {
        var device = Constant.phone_imei
        var time = (System.currentTimeMillis() / 1000).toString()
        var nonce = ((1 + Math.random() * 9) * 100000).toInt().toString()
        var params: ParamsMap = ParamsMap()
        params.put("uid", uid)
        params.put("type", type)
        params.put("date", date)
        params.put("device", device)
        params.put("time", time)
        params.put("nonce", nonce)
        var sign = MD5Util.encode(params.toString())
        var o = taoService.getProfit(uid, type, date, device, time, nonce, sign)
                .retry(retryCount)
        toSubscribe(o, subscriber);
    }

    /**
     * getOrderList, getCashoutList and getMonthbillList share one signed pattern over uid and
     * page. They differ only in the TaoService method called, and all three deliver ProfitInfo.
     */
    fun getOrderList(subscriber: MySubscriber<ProfitInfo>, uid: String, page: String) {
        var device = Constant.phone_imei
        var time = (System.currentTimeMillis() / 1000).toString()
        var nonce = ((1 + Math.random() * 9) * 100000).toInt().toString()
        var params: ParamsMap = ParamsMap()
        params.put("uid", uid)
        params.put("page", page)
        params.put("device", device)
        params.put("time", time)
        params.put("nonce", nonce)
        var sign = MD5Util.encode(params.toString())
        var o = taoService.getOrderList(uid, page, device, time, nonce, sign)
                .retry(retryCount)
        toSubscribe(o, subscriber);
    }

    fun getCashoutList(subscriber: MySubscriber<ProfitInfo>, uid: String, page: String) {
        var device = Constant.phone_imei
        var time = (System.currentTimeMillis() / 1000).toString()
        var nonce = ((1 + Math.random() * 9) * 100000).toInt().toString()
        var params: ParamsMap = ParamsMap()
        params.put("uid", uid)
        params.put("page", page)
        params.put("device", device)
        params.put("time", time)
        params.put("nonce", nonce)
        var sign = MD5Util.encode(params.toString())
        var o = taoService.getCashoutList(uid, page, device, time, nonce, sign)
                .retry(retryCount)
        toSubscribe(o, subscriber);
    }

    fun getMonthbillList(subscriber: MySubscriber<ProfitInfo>, uid: String, page: String) {
        var device = Constant.phone_imei
        var time = (System.currentTimeMillis() / 1000).toString()
        var nonce = ((1 + Math.random() * 9) * 100000).toInt().toString()
        var params: ParamsMap = ParamsMap()
        params.put("uid", uid)
        params.put("page", page)
        params.put("device", device)
        params.put("time", time)
        params.put("nonce", nonce)
        var sign = MD5Util.encode(params.toString())
        var o = taoService.getMonthbillList(uid, page, device, time, nonce, sign)
                .retry(retryCount)
        toSubscribe(o, subscriber);
    }

    /**
     * Signed over uid and invite_code; the result type is CodeResult, the same type getCode
     * delivers.
     */
    fun bindInviteCode(subscriber: MySubscriber<CodeResult>, uid: String, invite_code: String) {
        var device = Constant.phone_imei
        var time = (System.currentTimeMillis() / 1000).toString()
        var nonce = ((1 + Math.random() * 9) * 100000).toInt().toString()
        var params: ParamsMap = ParamsMap()
        params.put("uid", uid)
        params.put("invite_code", invite_code)
        params.put("device", device)
        params.put("time", time)
        params.put("nonce", nonce)
        var sign = MD5Util.encode(params.toString())
        var o = taoService.bindInviteCode(uid, invite_code, device, time, nonce, sign)
                .retry(retryCount)
        toSubscribe(o, subscriber);
    }

    /**
     * Returns only the data field of the envelope; getProduct and the three topic calls map
     * through it.
     */
    private class HttpResultFunc<T> : Func1<HttpResult<T>, T> {
        override fun call(httpResult: HttpResult<T>): T {
            return httpResult.data
        }
    }
}
