/*
 * Retrofit interface of the web API. Each method posts a url-encoded form built from a string map
 * and returns an RxJava 1 Observable of the Gson-parsed reply. The paths have no leading slash, so
 * they resolve under Constants.SERVER_URL; captcha, for example, goes to SERVER_URL followed by
 * user/captcha. With Retrofit's RxJava adapter, the request runs when the Observable is
 * subscribed.
 */
package com.bradavan.jingshuiqiszs.retrofit;

import com.bradavan.jingshuiqiszs.bean.WeatherBean;
import com.bradavan.jingshuiqiszs.result.AdminResult;
import com.bradavan.jingshuiqiszs.result.BaseResult;
import com.bradavan.jingshuiqiszs.result.DeviceAddressResult;
import com.bradavan.jingshuiqiszs.result.DeviceCheckedPageResult;
import com.bradavan.jingshuiqiszs.result.LeaseRulesResult;
import com.bradavan.jingshuiqiszs.result.RechargeResult;
import com.bradavan.jingshuiqiszs.result.RechargeWeChatResult;
import com.bradavan.jingshuiqiszs.result.RegisterResult;
import com.bradavan.jingshuiqiszs.result.UserBalanceResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The company's web API. Every call posts its form fields, built by ParamsHelper.
 */
public interface WaterCleanService {

    /**
     * Takes the map from buildCaptchaParams, whose type "1" or "2" picks the purpose.
     */
    @FormUrlEncoded
    @POST("user/captcha")
    Observable<BaseResult> captcha(@FieldMap Map<String, String> params);

    /**
     * Register and resetPassword take the same phone, password and code map from
     * buildRegisterParams; only register replies with a RegisterResult.
     */
    @FormUrlEncoded
    @POST("user/register")
    Observable<RegisterResult> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/resetPassword")
    Observable<BaseResult> resetPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/feedback")
    Observable<BaseResult> feedback(@FieldMap Map<String, String> params);

    /**
     * Posts only uid and token, from buildGetUserBalanceParams.
     */
    @FormUrlEncoded
    @POST("user/balance")
    Observable<UserBalanceResult> getUserBalance(@FieldMap Map<String, String> params);

    /**
     * The renewal and lease lists both reply with LeaseRulesResult; getLeaseList's map comes from
     * buildGetLeaseListParams.
     */
    @FormUrlEncoded
    @POST("lease/renewalList")
    Observable<LeaseRulesResult> getRenewalList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("lease/leaseList")
    Observable<LeaseRulesResult> getLeaseList(@FieldMap Map<String, String> params);

    /**
     * The WeChat calls reply with RechargeWeChatResult and the Alipay calls with RechargeResult;
     * both providers have a recharge call and a lease-payment call. The recharge map from
     * getAppRecharge carries amount and rule_id.
     */
    @FormUrlEncoded
    @POST("pay/weChatRecharge")
    Observable<RechargeWeChatResult> appWeChatRecharge(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("pay/aliRecharge")
    Observable<RechargeResult> appAliRecharge(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("pay/weChatLeasePay")
    Observable<RechargeWeChatResult> appWeChatLeasePay(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("pay/aliLeasePay")
    Observable<RechargeResult> appAliLeasePay(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("device/admin")
    Observable<AdminResult> getAdmin(@FieldMap Map<String, String> params);

    /**
     * Map from buildCheckedPageParams: user fields plus device_id.
     */
    @FormUrlEncoded
    @POST("device/checkedPage")
    Observable<DeviceCheckedPageResult> getDeviceCheckedPage(@FieldMap Map<String, String> params);

    /**
     * Reading uses buildGetDeviceAddressParams, and saving uses buildSaveDeviceAddressParams,
     * which adds the address fields.
     */
    @FormUrlEncoded
    @POST("device/address")
    Observable<DeviceAddressResult> getDeviceAddress(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("device/saveAddress")
    Observable<BaseResult> saveDeviceAddress(@FieldMap Map<String, String> params);

    /**
     * The reply is WeatherBean itself, not a BaseResult subtype; its data is set only when errcode
     * is 0.
     */
    @FormUrlEncoded
    @POST("weather/location")
    Observable<WeatherBean> location(@FieldMap Map<String, String> params);
}
