/*
 * Declares the HTTP endpoints the presenters call through Retrofit: token requests posted as form
 * fields, fixed GET paths whose replies are parsed into model objects, and calls that return the
 * raw body for the caller to read. Methods that return Single are consumed with RxJava, and
 * methods that return Call are run with enqueue. Relative paths resolve against the base URL of
 * the Retrofit instance that creates this interface.
 */
package com.zenleza.punpop.sso.Network;

import com.zenleza.punpop.sso.model.UpdateTokenParam;
import com.zenleza.punpop.sso.model.dentalInfo.DentalInfo;
import com.zenleza.punpop.sso.model.hospital.HospitalModel;
import com.zenleza.punpop.sso.model.login.LoginModel;
import com.zenleza.punpop.sso.model.news.NewsDetailModel;
import com.zenleza.punpop.sso.model.news.NewsModel;
import com.zenleza.punpop.sso.model.oldInfo.OldInfo;
import com.zenleza.punpop.sso.model.owner.OwnerModel;
import com.zenleza.punpop.sso.model.userInfo.UserInfoModel;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * A form-encoded token request sharing the "token" path with the refresh call below.
     */
    @FormUrlEncoded
    @POST("token")
    Single<LoginModel> getLogin(
            @Field("grant_type") String grant_type,
            @Field("username") String username,
            @Field("password") String password,
            @Field("scope") String scope
    );

    /**
     * Uses the same token path as getLogin but sends a refresh_token in place of username,
     * password and scope; the caller supplies grant_type.
     */
    @FormUrlEncoded
    @POST("token")
    Single<LoginModel> getTokenByRefreshToken(
            @Field("grant_type") String grant_type,
            @Field("refresh_token") String refresh_token
    );

    @GET("rest/wsfm/v1.0.0/company/service?cmd=getCompanyUserInfo")
    Single<OwnerModel> getOwnerInfo();

    /**
     * Sends the same request as getOwnerInfo, but leaves the body unparsed so the caller can read
     * it.
     */
    @GET("rest/wsfm/v1.0.0/company/service?cmd=getCompanyUserInfo")
    Call<ResponseBody> getOwnerInfoResponseBody();

    @GET("rest/edent/v1.0.0/local_ctr_digest_service.php")
    Single<DentalInfo> getDataDentalInfo();

    /**
     * Retrofit appends year after the cmd parameter already in the path, giving
     * ...?cmd=getBenefitAll&year=<value>.
     */
    @GET("rest/wsfm/v1.0.0/service?cmd=getBenefitAll")
    Single<DentalInfo> getPrivilegeInfo(@Query("year") String year);

    @GET("rest/wsfm/v1.0.0/service?cmd=getOldage")
    Single<OldInfo> getDataOldInfo();

    @GET("rest/wsfm/v1.0.0/service?cmd=getPersonalHospital")
    Single<UserInfoModel> getDataUserInfo();

    /**
     * Uses the same path as getHospital plus an allHospital query parameter; getHospital sends
     * only cmd.
     */
    @GET("rest/wsfm/v1.0.0/service?cmd=listHospital")
    Single<HospitalModel> getHospitalAll(@Query("allHospital") String allHospital);

    @GET("rest/wsfm/v1.0.0/service?cmd=listHospital")
    Single<HospitalModel> getHospital();

    @POST("notification-registration")
    Call<ResponseBody> updateToken(@Body UpdateTokenParam updateTokenParam);

    @GET("apiNews_pr/getRlations_news")
    Single<NewsModel> loadNewsData();

    @GET("apiNews_pr/getRlations_news/detail/{id}")
    Single<NewsDetailModel> loadNewsDataById(@Path("id") String id);

    @GET
    Call<ResponseBody> saveHostpital(@Url String url);

    @GET
    Call<ResponseBody> getInfoUrl(@Url String url);
}
