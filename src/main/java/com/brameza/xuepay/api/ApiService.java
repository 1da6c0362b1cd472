package com.brameza.xuepay.api;

import com.brameza.xuepay.entity.ApiResponse;
import com.brameza.xuepay.entity.QueryResult;

import io.reactivex.q;

import okhttp3.ak;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {


    /**
     * 分页获取首页信息列表
     */
    @FormUrlEncoded
    @POST("move/GetHomeMessageByPid")
    q<QueryResult> getHomeMessages(@Field("pageindex") int pageIndex,
                                             @Field("pagesize") int pageSize,
                                             @Field("sourcetype") String sourceType);

    @FormUrlEncoded
    @POST("Move/GetValidateCode")
    q<ak> getValidateCode(
            @Field("sourcetype") String sourcetype);


    /**
     * 获取服务页面
     */
    @FormUrlEncoded
    @POST("Move/GetAppServicePageAppliation")
    q<ApiResponse> getAppServiceList(
            @Field("sourcetype") String sourcetype, @Field("type") String type);


    /**
     * 获取栏目下的消息
     */

    @FormUrlEncoded
    @POST("move/GetMessageByPid")
    q<QueryResult> getMessagesByPid(@Field("sourcetype") String sourceType,
                                              @Field("pid") String pid,
                                              @Field("pageIndex") int pageIndex,
                                              @Field("pageSize") int pageSize
    );

    /**
     * 获取滚动图片
     */
    @FormUrlEncoded
    @POST("move/GetAppPicBytepe")
    q<ApiResponse> getAppPictures(@Field("category") String category,
                                            @Field("top") String top,
                                            @Field("sourcetype") String sourceType);

    /**
     * 登录
     */

    @FormUrlEncoded
    @POST("Move/Login")
    q<ApiResponse> login(@Field("sourcetype") String sourceType,
                                   @Field("user") String user,
                                   @Field("pwd") String pwd,
                                   @Field("imei") String imei,
                                   @Field("yzm") String yzm);

    /**
     *  获取首页卡片列表
     */
    @FormUrlEncoded
    @POST("Move/GetAppFirstPageAppliation")
    q<ApiResponse> getFirstPageApplications(@Field("sourcetype") String sourceType);


    /**
     * 获取服务应用列表
     */
    @FormUrlEncoded
    @POST("Move/GetAppServicePageAppliation")
    q<ApiResponse> getServiceApplications(@Field("sourcetype") String sourceType,
                                         @Field("showid") String showid);

    /**
     * 搜索接口
     */
    @FormUrlEncoded
    @POST("Move/HomeSearch")
    q<ApiResponse> searchHome(@Field("sourcetype") String sourceType,
                                         @Field("type") String showid,
                                         @Field("likename") String likename);
    /**
     * 获取功能列表
     */
    @FormUrlEncoded
    @POST("move/GetFuncList")
    q<ApiResponse> getFuncList(@Field("sourcetype") String sourceType);

    /**
     * 改变喜爱应用
     */
    @FormUrlEncoded
    @POST("Move/ResetMyFav")
    q<ApiResponse> resetMyFavorites(@Field("sourcetype") String sourceType,
                                                     @Field("addids") String addids);

    @FormUrlEncoded
    @POST("NoBase/GetInfoByToken")
    q<ApiResponse> getInfoByToken(@Field("token") String token);

    /**
     * 根据PID获取信息内容
     */
    @FormUrlEncoded
    @POST("move/GetProgramByPid")
    q<ApiResponse> getProgramByPid(@Field("sourcetype") String sourceType,
                                                    @Field("pid") String pid);

    /**
     * 获取我的收藏
     */
    @FormUrlEncoded
    @POST("move/MyFavList")
    q<ApiResponse> getMyFavList(@Field("sourcetype") String sourceType);

    /**
     * 获取学生卡
     */
    @FormUrlEncoded
    @POST("/move/GetCardMsg")
    q<ApiResponse> getCardMessage(@Field("sourcetype") String sourceType,
                                           @Field("sno") String sno);

    /**
     * 获取个人信息
     */
    @FormUrlEncoded
    @POST("move/GetUserCneterMsg")
    q<ApiResponse> getUserCenterMessage(@Field("sourcetype") String sourceType);

    /**
     * 获取账户明细
     */
    @FormUrlEncoded
    @POST("/move/GetAccInfoMsg")
    q<ApiResponse> getAccountInfo(@Field("sourcetype") String sourceType,
                                           @Field("account") String account);

    /**
     * 根据id获取服务的应用
     */
    @FormUrlEncoded
    @POST("/move/GetAppByID")
    q<ApiResponse> getAppById(@Field("sourcetype") String sourceType,
                                            @Field("aid") String aid);

    /**
     * 根据学号获取我的证件照
     */
    @FormUrlEncoded
    @POST("/move/GetMyPhotoBySno")
    q<ApiResponse> getMyPhotoBySno(@Field("sourcetype") String sourceType,
                                           @Field("sno") String sno);
}
