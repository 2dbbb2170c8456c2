/*
 * A Retrofit declaration of the backend's HTTP API, where each call returns an RxJava 1 Observable
 * of the response body. Relative paths resolve against the Retrofit base URL. Topic and item list
 * calls page with p and pagesize, send agentid, and wrap their bodies in HttpResult. Account, team
 * and earnings calls send device, time, nonce and sign, which the caller has to compute before
 * calling. Retrofit leaves out any @Query parameter passed as null, so nullable filters are
 * optional.
 */
package com.elrolio.sale.module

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

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

import rx.Observable

interface TaoService {
    @GET("index")
    fun getHome(): Observable<Home>

    /**
     * @agentid 媒体ID-淘宝-pid
     */
    @GET("adzoneid")
    fun getAdzoneid(@Query("agentid") agentid: String): Observable<AdzoneidInfo>

    /**
     * The pagesize and agentid defaults are read from Constant on each call. If a caller omits
     * agentid while Constant.AGENTID is null, the !! throws a NullPointerException before any
     * request is made.
     */
    @GET("topiclist")
    fun getTopicOrBrand(@Query("p") page: Int, @Query("type") type: String, @Query("pagesize") pageSize: Int = Constant.PAGE_SIZE, @Query("agentid") agentid: String = Constant.AGENTID!!):
            Observable<HttpResult<BannerData>>

    /**
     * Example: getTopicProduct(1, "t", null, null, null, null) sends only p=1, topicid=t, pagesize
     * and agentid, because the null price range and ordering are dropped.
     */
    @GET("topicitemlist")
    fun getTopicProduct(@Query("p") page: Int, @Query("topicid") topicid: String,
                        @Query("pf") priceLow: String?, @Query("pt") priceHigh: String?,
                        @Query("orderby") orderBy: String?, @Query("sort") sort: String?,
                        @Query("pagesize") pageSize: Int = Constant.PAGE_SIZE, @Query("agentid") agentid: String = Constant.AGENTID!!): Observable<HttpResult<ProductData>>

    @GET
    fun getTopicProductByUrl(@Url url: String?,
                             @Query("p") page: Int,
                             @Query("pf") priceLow: String?, @Query("pt") priceHigh: String?,
                             @Query("orderby") orderBy: String?, @Query("sort") sort: String?,
                             @Query("pagesize") pageSize: Int = Constant.PAGE_SIZE, @Query("agentid") agentid: String = Constant.AGENTID!!): Observable<HttpResult<ProductData>>

    /**
     * Here agentid is nullable and has no default, so passing null leaves it out. pagesize is the
     * last parameter, which means positional callers must pass every other argument first.
     */
    @GET("itemlist")
    fun getProduct(@Query("p") page: Int, @Query("cid") cid: String?,
                   @Query("istop100") top: Int?, @Query("isbrand") brand: Int?,
                   @Query("pf") priceLow: String?, @Query("pt") priceHigh: String?, @Query("quanprice") quanprice: Int?,
                   @Query("orderby") orderBy: String?, @Query("sort") sort: String?,
                   @Query("keyword") keyword: String?,
                   @Query("agentid") agentid: String?,
                   @Query("pagesize") pageSize: Int = Constant.PAGE_SIZE): Observable<HttpResult<ProductData>>

    @GET("adhb")
    fun getAdHb(@Query("agentid") agentid: String?): Observable<AdHbInfo>

    /**
     * Both id and agentid are non-null and always sent.
     */
    @GET("iteminfo")
    fun getQuanLink(@Query("id") id: String, @Query("agentid") agentid: String): Observable<ProductInfo>

    /**
     * This is a form-encoded POST, and every field is non-null and required.
     */
    @FormUrlEncoded
    @POST("userlogin")
    fun login(@Field("account") account: String, @Field("password") pwd: String,
              @Field("token") token: String, @Field("device") device: String,
              @Field("time") time: String, @Field("nonce") nonce: String,
              @Field("sign") sign: String): Observable<Result>

    /**
     * The signed GETs below share the same trailing device, time, nonce and sign parameters.
     */
    @GET("userlist")
    fun getTeam(@Query("uid") uid: String?, @Query("type") type: String?,
                @Query("page") page: String?, @Query("device") device: String?,
                @Query("time") time: String?, @Query("nonce") nonce: String?,
                @Query("sign") sign: String?): Observable<TeamInfo>

    /**
     * This sends type and date as filters and returns ProfitInfo, as the three list calls below
     * do.
     */
    @GET("incomeprofile")
    fun getProfit(@Query("uid") uid: String?, @Query("type") type: String?, @Query("date") date: String?,
                  @Query("device") device: String?, @Query("time") time: String?, @Query("nonce") nonce: String?, @Query("sign") sign: String?): Observable<ProfitInfo>

    @GET("orderlist")
    fun getOrderList(@Query("uid") uid: String?, @Query("page") page: String?, @Query("device") device: String?,
                     @Query("time") time: String?, @Query("nonce") nonce: String?, @Query("sign") sign: String?): Observable<ProfitInfo>

    /**
     * Unlike the neighbouring calls, sign is non-nullable here, so a value must always be passed.
     */
    @GET("cashoutlist")
    fun getCashoutList(@Query("uid") uid: String?, @Query("page") page: String?, @Query("device") device: String?,
                       @Query("time") time: String?, @Query("nonce") nonce: String?, @Query("sign") sign: String): Observable<ProfitInfo>

    @GET("monthbilllist")
    fun getMonthbillList(@Query("uid") uid: String?, @Query("page") page: String?, @Query("device") device: String?,
                         @Query("time") time: String?, @Query("nonce") nonce: String?, @Query("sign") sign: String?): Observable<ProfitInfo>

    /**
     * This is the signed form of getCode. The unsigned overload further down posts only the
     * account, to getphonecode, and Kotlin tells the two apart by their parameters.
     */
    @FormUrlEncoded
    @POST("verifycode")
    fun getCode(@Field("phone") phone: String, @Field("device") device: String,
                @Field("time") time: String, @Field("nonce") nonce: String,
                @Field("sign") sign: String): Observable<CodeResult>

    /**
     * This registers without an invite code. The overload below posts to the same userregist
     * endpoint but adds an invite_code field.
     */
    @FormUrlEncoded
    @POST("userregist")
    fun register(@Field("account") account: String, @Field("password") pwd: String, @Field("verify_code") verify_code: String,
                 @Field("device") device: String, @Field("time") time: String, @Field("nonce") nonce: String, @Field("sign") sign: String): Observable<Result>

    @FormUrlEncoded
    @POST("userregist")
    fun register(@Field("account") account: String, @Field("password") pwd: String, @Field("verify_code") verify_code: String,
                 @Field("invite_code") invite_code: String,
                 @Field("device") device: String, @Field("time") time: String, @Field("nonce") nonce: String, @Field("sign") sign: String): Observable<Result>

    @FormUrlEncoded
    @POST("getphonecode")
    fun getCode(@Field("account") account: String): Observable<CodeResult>

    /**
     * This is a signed form POST that sends the new password along with the verification code.
     */
    @FormUrlEncoded
    @POST("forgetpasswd")
    fun forgetPasswd(@Field("account") account: String, @Field("password") password: String, @Field("verify_code") verify_code: String,
                     @Field("device") device: String, @Field("time") time: String, @Field("nonce") nonce: String, @Field("sign") sign: String):
            Observable<Result>

    /**
     * search_person is nullable, so it is dropped from the query when null, while uid and the
     * signing fields are always sent.
     */
    @GET("searchvcard")
    fun getProfitData(@Query("uid") uid: String, @Query("search_person") search_person: String?, @Query("device") device: String,
                      @Query("time") time: String, @Query("nonce") nonce: String, @Query("sign") sign: String): Observable<Result>

    /**
     * This takes no parameters and returns the Version bean directly.
     */
    @GET("latest")
    fun getVersion(): Observable<Version>

    /**
     * This is a signed form POST that returns CodeResult, the same type the getCode calls return.
     */
    @FormUrlEncoded
    @POST("bindcode")
    fun bindInviteCode(@Field("uid") uid: String, @Field("invite_code") invite_code: String, @Field("device") device: String,
                       @Field("time") time: String, @Field("nonce") nonce: String, @Field("sign") sign: String): Observable<CodeResult>
}
