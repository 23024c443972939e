/*
 * Declares the Retrofit endpoints for accounts, third-party login, subjects and courses, orders,
 * coupons, addresses, live rooms and media. Each returns a raw Call<ResponseBody>, the type
 * CustomCallback is written for, so JSON parsing happens in the callback and not in a converter.
 * Paths have no leading slash, so each resolves against the base URL of the Retrofit instance that
 * creates this interface. Arguments travel in three ways: @Query values in the URL, @Field values
 * in a form-encoded body on methods marked @FormUrlEncoded, and @Body objects serialized by the
 * configured converter. List endpoints page through pageNum alone and send no page size.
 */
package com.dorvalix.postgraduatestudent.network

import com.dorvalix.postgraduatestudent.activity.address.Address
import com.dorvalix.postgraduatestudent.activity.zhibo.ZhiboStrMsgRequest
import com.dorvalix.postgraduatestudent.alert.CommentSubject
import com.dorvalix.postgraduatestudent.modules.OrderRequest
import com.dorvalix.postgraduatestudent.modules.UploadUrlRequest
import com.dorvalix.postgraduatestudent.modules.VideoHistoryRequest
import com.dorvalix.postgraduatestudent.modules.WorkRequest
import com.dorvalix.postgraduatestudent.utils.Tools

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ServiceRequest {
    /**
     * Kotlin fills the webtype default at the call site, so a caller that omits it sends
     * webtype=mobile; nonce, timestamp and signature must arrive already computed.
     */
    @POST("user/loginthirdparty")
    fun wxlogin(
        @Query("code")
        code: String,
        @Query("nonce")
        nonce: String,
        @Query("timestamp")
        timestamp: String,
        @Query("signature")
        signature: String,
        @Query("webtype")
        webtype: String = "mobile",
    ): Call<ResponseBody>

    /**
     * Both type and webtype have defaults, so a caller passing only the code sends type=2 and
     * webtype=mobile.
     */
    @POST("user/bindThirdParty")
    fun bindWx(
        @Query("code")
        code: String,
        @Query("type")
        type: String = "2",
        @Query("webtype")
        webtype: String = "mobile",
    ): Call<ResponseBody>

    @POST("user/unbind")
    fun unboundThird(
        @Query("openid")
        openid: String,
    ): Call<ResponseBody>

    @POST("user/checkPhoneThirdparty")
    fun checkPhone(
        @Query("phone")
        phone: String,
        @Query("nonce")
        nonce: String,
        @Query("timestamp")
        timestamp: String,
        @Query("signature")
        signature: String,
    ): Call<ResponseBody>

    /**
     * type defaults to 2, the same value bindWx sends by default.
     */
    @POST("user/regThirdparty")
    fun regThirdparty(
        @Query("phone")
        phone: String,
        @Query("captchacode")
        captchacode: String,
        @Query("openid")
        openid: String,
        @Query("password")
        password: String,
        @Query("type")
        type: String = "2",
    ): Call<ResponseBody>

    /**
     * scene is nullable and Retrofit leaves out a null query value, so passing null drops the
     * parameter, while omitting the argument sends 100.
     */
    @POST("user/sendsubscribemsg")
    fun sendsubscribemsg(
        @Query("openid")
        openid: String,
        @Query("scene")
        scene: Int? = 100,
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/login")
    fun login(
        @Field("phone")
        phone: String?,
        @Field("password")
        password: String?,
    ): Call<ResponseBody>

    /**
     * As in login, any of the four nullable fields that is null is left out of the form body.
     */
    @FormUrlEncoded
    @POST("user/reg")
    fun register(
        @Field("phone")
        phone: String?,
        @Field("captchacode")
        captchacode: String?,
        @Field("password")
        password: String?,
        @Field("username")
        username: String?,
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/recoverPasswordWithCode")
    fun resetPwd(
        @Field("phone")
        phone: String,
        @Field("password")
        password: String,
        @Field("captchacode")
        captchacode: String,
    ): Call<ResponseBody>

    @GET("user/info")
    fun getUserInfo(): Call<ResponseBody>

    /**
     * The signature default is evaluated after phone, type and timestamp are bound, so it is built
     * from the same values that are sent; a caller passing its own signature replaces it.
     */
    @FormUrlEncoded
    @POST("user/newcaptcha")
    fun getSmsCode(
        @Field("phone")
        phone: String,
        @Field("type")
        type: String,
        @Field("timestamp")
        timestamp: String,
        @Field("signature")
        signature: String = Tools.checkSignatureSmsCode(phone, type, timestamp),
    ):Call<ResponseBody>

    @GET("order/list")
    fun orderlist(
        @Query("pageNum")
        pageNum: Int,
    ):Call<ResponseBody>

    @GET("subject/usersubjectlist")
    fun usersubjectlist(
        @Query("pageNum")
        pageNum: Int,
    ):Call<ResponseBody>

    @GET("platformad/carouselad")
    fun platformCarouselad():Call<ResponseBody>

    @GET("subject/indexlist")
    fun getSubjectIndexlist():Call<ResponseBody>

    @GET("subject/catelist")
    fun getSubjectCatelist():Call<ResponseBody>

    /**
     * This and the next two list calls share paging by pageNum and differ only in the filter they
     * send: topcateid, key or type.
     */
    @GET("subject/listbytopcateid")
    fun getSubjectlistbytopcateid(
        @Query("pageNum")
        pageNum: Int,
        @Query("topcateid")
        topcateid: String,
    ):Call<ResponseBody>
    @GET("subject/listbykey")
    fun getSubjectlistbykey(
        @Query("pageNum")
        pageNum: Int,
        @Query("key")
        key: String,
    ):Call<ResponseBody>

    @GET("subject/listbytype")
    fun getSubjectlistbytype(
        @Query("pageNum")
        pageNum: Int,
        @Query("type")
        type: String,
    ):Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/checkVersion")
    fun checkVersion(@Field("versionnum") versionnum: String): Call<ResponseBody>

    @GET("platformad/choicead")
    fun platformChoicead():Call<ResponseBody>

    @GET("subject/info")
    fun getSubjectinfo(@Query("id") id: String):Call<ResponseBody>

    @GET("subject/userlist")
    fun getSubjectuserlist(
        @Query("pageNum")
        pageNum: Int,
        @Query("subjectid")
        subjectid: String,
    ):Call<ResponseBody>

    @GET("subject/unionenrollinfo")
    fun getUnionenrollinfo(@Query("id") id: String):Call<ResponseBody>

    @GET("order/info")
    fun orderinfo(@Query("id") id: String):Call<ResponseBody>

    /**
     * Both id and the payment type go in the query string; the POST carries no body of its own.
     */
    @POST("order/payorderInfo")
    fun getPayOrderInfo(@Query("id") id: String,@Query("type")type:String):Call<ResponseBody>

    @POST("order/simulatePaySuccess")
    fun simulatePaySuccess(@Query("id") id: String):Call<ResponseBody>

    @POST("order/cancel")
    fun ordercancel(@Query("id") id: String):Call<ResponseBody>

    @POST("user/about")
    fun getAbout():Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/feedbackAdd")
    fun sendSuggestion(@Field("content") content: String):Call<ResponseBody>

    /**
     * A null username or imgurl is left out of the form body, so only the non-null one is sent.
     */
    @FormUrlEncoded
    @POST("user/updateInfo")
    fun updateInfo(@Field("username") username: String?, @Field("imgurl")imgurl:String?):Call<ResponseBody>

    @POST("user/updatePassword")
    fun updatePassword(@Query("oldpassword") oldpassword: String, @Query("password")password:String):Call<ResponseBody>

    @POST("user/updatecount")
    fun submitCaptcheInfo(@Query("phone") phone: String, @Query("captchacode")captcheCode:String):Call<ResponseBody>

    @POST("user/updateemail")
    fun signUpEmail(@Query("email") email: String):Call<ResponseBody>

    @GET("coupon/usercouponlist")
    fun usercouponlist(@Query("pageNum") pageNum: Int):Call<ResponseBody>

    /**
     * source defaults to live when the caller omits it, so only couponid and subjectcourserelid
     * are required.
     */
    @POST("coupon/recvcoupon")
    fun recvcoupon(@Query("couponid") couponid: String, @Query("subjectcourserelid")subjectcourserelid:String
    ,@Query("source")source:String = "live"):Call<ResponseBody>

    /**
     * subjectid goes in the URL while the CommentSubject object is serialized as the request body.
     */
    @POST("subject/addcomment")
    fun addsubjectcomment(
        @Query("subjectid") subjectid: String,
        @Body commentSubject: CommentSubject
    ):Call<ResponseBody>

    @GET("subject/commentlist")
    fun getSubjectcommentlist(
        @Query("pageNum")
        pageNum: Int,
        @Query("subjectid")
        subjectid: String,
    ):Call<ResponseBody>

    @GET("user/addresslist")
    fun addresslist(
        @Query("pageNum") pageNum: Int,
    ):Call<ResponseBody>
    /**
     * addressid goes in the query string and the Address object goes in the body, the same split
     * used by orderReladdress.
     */
    @POST("user/updateaddress")
    fun updateaddress(
        @Query("addressid") addressid:String,
        @Body address: Address
    ):Call<ResponseBody>

    @POST("user/deladdress")
    fun deladdress(
        @Query("addressid") addressid:String
    ):Call<ResponseBody>

    /**
     * datestr is sent exactly as the caller formats it, with no date conversion here;
     * coursedateidentifylist below takes it the same way.
     */
    @GET("subject/announcelist")
    fun announcelist(
        @Query("pageNum") pageNum: Int,
        @Query("datestr") datestr:String
    ):Call<ResponseBody>

    @GET("subject/coursedateidentifylist")
    fun coursedateidentifylist(
        @Query("datestr") datestr:String
    ):Call<ResponseBody>

    @GET("subject/serviceinfo")
    fun subjectserviceinfo(
        @Query("id") id: String
    ):Call<ResponseBody>

    /**
     * pageNum comes first and the subject id second, the same order as getSubjectchapterlist.
     */
    @GET("subject/handoutlist")
    fun handoutlist(
        @Query("pageNum") pageNum: Int,
        @Query("id") id:String
    ):Call<ResponseBody>

    @GET("subject/courseworklist")
    fun courseworklist(
        @Query("subjectcourserelid") subjectcourserelid: String
    ):Call<ResponseBody>

    @POST("live/recommendbuymsg")
    fun recommendbuymsg(
        @Query("id") id:String
    ):Call<ResponseBody>

    @GET("subject/chapterlist")
    fun getSubjectchapterlist(
        @Query("pageNum") pageNum: Int,
        @Query("id") id:String,
    ):Call<ResponseBody>

    @GET("subject/cataloglist")
    fun getSubjectcataloglist(
            @Query("chapterid") chapterid:String
    ):Call<ResponseBody>

    @GET("subject/cataloginfo")
    fun getSubjectCatalogInfo(
        @Query("subjectcourseid") subjectcourseid:String
    ):Call<ResponseBody>

    /**
     * The work submission is serialized from WorkRequest into the body, keyed by
     * subjectcourserelid in the URL.
     */
    @POST("subject/useraddwork")
    fun useraddwork(
        @Query("subjectcourserelid") subjectcourserelid:String,
        @Body workRequest: WorkRequest
    ):Call<ResponseBody>

    @GET("subject/userworkinfo")
    fun userworkinfo(
            @Query("subjectcourserelid") subjectcourserelid: String
    ):Call<ResponseBody>

    @GET("subject/usertodayallcourselist")
    fun usertodayallcourselist(
    ):Call<ResponseBody>

    /**
     * The whole live message is serialized from ZhiboStrMsgRequest into the body, with no query
     * values.
     */
    @POST("live/sendmsg")
    fun sendMsg(
        @Body resuest: ZhiboStrMsgRequest
    ):Call<ResponseBody>

    /**
     * timelenstamp is a String, so the caller chooses its format and Retrofit sends it unchanged.
     */
    @GET("live/recordeventlist")
    fun getRecordEventList(
        @Query("id") id: String,
        @Query("timelenstamp") timelenstamp: String
    ):Call<ResponseBody>

    /**
     * enterZhiboRoom and leaveZhiboRoom post the same single form field id to different paths.
     */
    @FormUrlEncoded
    @POST("live/userenter")
    fun enterZhiboRoom(
        @Field("id") id: String
    ):Call<ResponseBody>

    @FormUrlEncoded
    @POST("live/userleave")
    fun leaveZhiboRoom(
        @Field("id") id: String
    ):Call<ResponseBody>

    @GET("subject/usertodayallcourselistbysubjectid")
    fun usertodayallcourselistbysubjectid(
        @Query("pageNum") pageNum: Int,
        @Query("subjectid") subjectid:String
    ):Call<ResponseBody>

    @GET("platform/config")
    fun platformConfig(
    ):Call<ResponseBody>

    @GET("platform/logtoken")
    fun getPlatFormLogToken(
    ):Call<ResponseBody>
    /**
     * orderid and addressid go in the query string, while the Address object is serialized as the
     * body.
     */
    @POST("order/reladdress")
    fun orderReladdress(
        @Query("orderid") orderid: String,
        @Query("addressid") addressid: String,
        @Body address: Address?
    ):Call<ResponseBody>

    /**
     * The upload request is serialized from UploadUrlRequest into the body; no query values are
     * sent.
     */
    @POST("gallery/mediaurl")
    fun updateMediaUrl(
        @Body uploadUrlRequest: UploadUrlRequest
    ):Call<ResponseBody>

    /**
     * Video history updates send only a VideoHistoryRequest body.
     */
    @POST("gallery/updategalleryvideohistory")
    fun updateGalleryVideoHistory(@Body videoHistoryRequest: VideoHistoryRequest): Call<ResponseBody>

    /**
     * Order creation sends only an OrderRequest body.
     */
    @POST("order/addOrderSubject")
    fun addOrderSubject(@Body orderRequest: OrderRequest): Call<ResponseBody>

    @GET("subject/usersubjectcourseworkcompleteinfo")
    fun usersubjectcourseworkcompleteinfo(
        @Query("subjectid") subjectid: String
    ):Call<ResponseBody>

    /**
     * Three query values are sent together: pageNum, subjectid and stageid.
     */
    @GET("subject/usercataloglistbysubjectid")
    fun usercataloglistbysubjectid(
        @Query("pageNum") pageNum: Int,
        @Query("subjectid") subjectid:String,
        @Query("stageid") stageid:String,
    ):Call<ResponseBody>

    /**
     * workcompletestatus is an Int and Retrofit sends it as its decimal text, for example 1
     * becomes workcompletestatus=1.
     */
    @GET("subject/userunlockcourselist")
    fun userunlockcourselist(
        @Query("pageNum") pageNum: Int,
        @Query("subjectid") subjectid: String,
        @Query("workcompletestatus") workcompletestatus:Int,
    ):Call<ResponseBody>

    @POST("subject/usercoursestudystatus")
    fun usercoursestudystatus(
        @Query("subjectcourserelid") subjectcourserelid: String
    ):Call<ResponseBody>

    /**
     * Unlike most paged calls here, id comes before pageNum in the argument list.
     */
    @GET("live/recommendcourselist")
    fun getRecommendCourseList(
        @Query("id") id: String,
        @Query("pageNum") pageNum: Int
    ):Call<ResponseBody>

    /**
     * The POST carries subjectid only in the query string.
     */
    @POST("order/relatefreesubjectorder")
    fun relatefreesubjectorder(
        @Query("subjectid") subjectid: String
    ):Call<ResponseBody>
}
