/*
 * Declares the Retrofit endpoints the app calls. Each method returns an RxJava Observable that,
 * when subscribed, sends the request and emits the converted response body. Most calls are
 * form-encoded POSTs that carry a sourcetype field alongside their own parameters, while the
 * school endpoints are GETs that pass the school id as a query parameter. Retrofit resolves paths
 * that begin with a slash against the host root and drops any path in the base URL; it appends the
 * other paths to the base URL's path. Retrofit builds the implementation from these annotations,
 * so the field names here must match what the server reads.
 */
package com.brameza.xuepay.api;

import com.brameza.xuepay.entity.ApiResponse;
import com.brameza.xuepay.entity.QueryResult;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Used with a Retrofit instance that supplies the base URL and a converter able to produce
 * QueryResult and ApiResponse. getAppServiceList and getServiceApplications post to the same path
 * and differ only in whether the second field is named type or showid. searchHome sends its showid
 * argument under the field name type.
 */
public interface ApiService {


    /**
     * 分页获取首页信息列表
     */
    @FormUrlEncoded
    @POST("move/GetHomeMessageByPid")
    Observable<QueryResult> getHomeMessages(@Field("pageindex") int pageIndex,
                                             @Field("pagesize") int pageSize,
                                             @Field("sourcetype") String sourceType);

    /**
     * Returns the raw ResponseBody instead of a converted object, so the caller must read and
     * close the body itself; Retrofit leaves the underlying stream open until it is consumed or
     * closed.
     */
    @FormUrlEncoded
    @POST("Move/GetValidateCode")
    Observable<ResponseBody> getValidateCode(
            @Field("sourcetype") String sourcetype);


    /**
     * 获取服务页面
     */
    @FormUrlEncoded
    @POST("Move/GetAppServicePageAppliation")
    Observable<ApiResponse> getAppServiceList(
            @Field("sourcetype") String sourcetype, @Field("type") String type);


    /**
     * 获取栏目下的消息
     */

    @FormUrlEncoded
    @POST("move/GetMessageByPid")
    Observable<QueryResult> getMessagesByPid(@Field("sourcetype") String sourceType,
                                              @Field("pid") String pid,
                                              @Field("pageIndex") int pageIndex,
                                              @Field("pageSize") int pageSize
    );

    /**
     * 获取滚动图片
     */
    @FormUrlEncoded
    @POST("move/GetAppPicBytepe")
    Observable<ApiResponse> getAppPictures(@Field("category") String category,
                                            @Field("top") String top,
                                            @Field("sourcetype") String sourceType);

    /**
     * 登录
     */

    @FormUrlEncoded
    @POST("Move/Login")
    Observable<ApiResponse> login(@Field("sourcetype") String sourceType,
                                   @Field("user") String user,
                                   @Field("pwd") String pwd,
                                   @Field("imei") String imei,
                                   @Field("yzm") String yzm);

    /**
     *  获取首页卡片列表
     */
    @FormUrlEncoded
    @POST("Move/GetAppFirstPageAppliation")
    Observable<ApiResponse> getFirstPageApplications(@Field("sourcetype") String sourceType);


    /**
     * 获取服务应用列表
     */
    @FormUrlEncoded
    @POST("Move/GetAppServicePageAppliation")
    Observable<ApiResponse> getServiceApplications(@Field("sourcetype") String sourceType,
                                         @Field("showid") String showid);

    /**
     * 搜索接口
     */
    @FormUrlEncoded
    @POST("Move/HomeSearch")
    Observable<ApiResponse> searchHome(@Field("sourcetype") String sourceType,
                                         @Field("type") String showid,
                                         @Field("likename") String likename);
    /**
     * 获取功能列表
     */
    @FormUrlEncoded
    @POST("move/GetFuncList")
    Observable<ApiResponse> getFuncList(@Field("sourcetype") String sourceType);

    /**
     * 改变喜爱应用
     */
    @FormUrlEncoded
    @POST("Move/ResetMyFav")
    Observable<ApiResponse> resetMyFavorites(@Field("sourcetype") String sourceType,
                                                     @Field("addids") String addids);

    /**
     * Unlike the other POSTs, it sends only the token with no sourcetype field, and it targets the
     * NoBase path prefix rather than Move.
     */
    @FormUrlEncoded
    @POST("NoBase/GetInfoByToken")
    Observable<ApiResponse> getInfoByToken(@Field("token") String token);

    /**
     * 根据PID获取信息内容
     */
    @FormUrlEncoded
    @POST("move/GetProgramByPid")
    Observable<ApiResponse> getProgramByPid(@Field("sourcetype") String sourceType,
                                                    @Field("pid") String pid);

    /**
     * 获取我的收藏
     */
    @FormUrlEncoded
    @POST("move/MyFavList")
    Observable<ApiResponse> getMyFavList(@Field("sourcetype") String sourceType);

    /**
     * 获取学生卡
     */
    @FormUrlEncoded
    @POST("/move/GetCardMsg")
    Observable<ApiResponse> getCardMessage(@Field("sourcetype") String sourceType,
                                           @Field("sno") String sno);

    /**
     * 获取个人信息
     */
    @FormUrlEncoded
    @POST("move/GetUserCneterMsg")
    Observable<ApiResponse> getUserCenterMessage(@Field("sourcetype") String sourceType);

    /**
     * 获取账户明细
     */
    @FormUrlEncoded
    @POST("/move/GetAccInfoMsg")
    Observable<ApiResponse> getAccountInfo(@Field("sourcetype") String sourceType,
                                           @Field("account") String account);

    /**
     * 根据id获取服务的应用
     */
    @FormUrlEncoded
    @POST("/move/GetAppByID")
    Observable<ApiResponse> getAppById(@Field("sourcetype") String sourceType,
                                            @Field("aid") String aid);

    /**
     * 根据学号获取我的证件照
     */
    @FormUrlEncoded
    @POST("/move/GetMyPhotoBySno")
    Observable<ApiResponse> getMyPhotoBySno(@Field("sourcetype") String sourceType,
                                           @Field("sno") String sno);

    /**
     * 学校列表
     */
    @GET("school/list")
    Observable<ApiResponse> getSchoolList();

    /**
     * 学校信息：主题颜色、付款码服务地址
     */
    @GET("school/profile")
    Observable<ApiResponse> getSchoolProfile(@Query("schoolId") String schoolId);

    /**
     * 学校配置
     */
    @GET("school/config")
    Observable<ApiResponse> getSchoolConfig(@Query("schoolId") String schoolId);

    /**
     * 获取付款码
     */
    @FormUrlEncoded
    @POST("move/GetPayCode")
    Observable<ApiResponse> getPayCode(@Field("sourcetype") String sourceType,
                                       @Field("account") String account,
                                       @Field("pwd") String pwd,
                                       @Field("flag") String flag,
                                       @Field("ticketId") String ticketId);
}
