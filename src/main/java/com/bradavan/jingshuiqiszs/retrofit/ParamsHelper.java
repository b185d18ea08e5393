/*
 * Builds the form-field maps that the web API calls post. Calls tied to an account start from
 * userParams, which adds the uid and token of the user App reports as signed in. Each builder then
 * adds its own fields through put, which drops any null value. Every builder returns a new mutable
 * HashMap. The captcha, register and location maps carry no user fields.
 */
package com.bradavan.jingshuiqiszs.retrofit;

import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqiszs.db.User;
import com.bradavan.jingshuiqiszs.result.DeviceAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * Form fields of each web API call. Calls made for a user carry the signed-in user's uid and
 * token. Null values are left out, because @FieldMap refuses them.
 */
public class ParamsHelper {

    /**
     * type "1" 注册, "2" 找回密码
     */
    public static Map<String, String> buildCaptchaParams(String phone, String type) {
        // Starts from an empty map, so no uid or token is sent even when a user is signed in.
        Map<String, String> params = new HashMap<>();
        put(params, "phone", phone);
        put(params, "type", type);
        return params;
    }

    /**
     * Used by register and resetPassword.
     */
    public static Map<String, String> buildRegisterParams(String phone, String password, String code) {
        // Null values are left out, so a null code sends only phone and password.
        Map<String, String> params = new HashMap<>();
        put(params, "phone", phone);
        put(params, "password", password);
        put(params, "code", code);
        return params;
    }

    public static Map<String, String> buildFeedbackParams(String content, String contact) {
        // Example: uid "7", token "t", content "hi" and a null contact give {uid=7, token=t,
        // content=hi}.
        Map<String, String> params = userParams();
        put(params, "content", content);
        put(params, "contact", contact);
        return params;
    }

    public static Map<String, String> buildGetUserBalanceParams() {
        // With nobody signed in this is an empty map, and the request posts no fields at all.
        return userParams();
    }

    public static Map<String, String> buildGetLeaseListParams(String deviceId, String enterpriseId) {
        Map<String, String> params = userParams();
        put(params, "device_id", deviceId);
        put(params, "enterprise_id", enterpriseId);
        return params;
    }

    /**
     * amount is the rule's price with two decimals, ruleId the picked lease rule.
     */
    public static Map<String, String> getAppRecharge(String amount, String ruleId) {
        Map<String, String> params = userParams();
        put(params, "amount", amount);
        put(params, "rule_id", ruleId);
        return params;
    }

    public static Map<String, String> getAdmin(String deviceId) {
        Map<String, String> params = userParams();
        put(params, "device_id", deviceId);
        return params;
    }

    public static Map<String, String> location(String city) {
        // Like the captcha map it has no user fields; a null city yields an empty map.
        Map<String, String> params = new HashMap<>();
        put(params, "city", city);
        return params;
    }

    public static Map<String, String> buildCheckedPageParams(String deviceId) {
        Map<String, String> params = userParams();
        put(params, "device_id", deviceId);
        return params;
    }

    public static Map<String, String> buildGetDeviceAddressParams(String deviceId) {
        Map<String, String> params = userParams();
        put(params, "device_id", deviceId);
        return params;
    }

    /**
     * The address fields are read directly, so a null address throws NullPointerException, while
     * each null field is simply left out.
     */
    public static Map<String, String> buildSaveDeviceAddressParams(String deviceId, DeviceAddress address) {
        Map<String, String> params = userParams();
        put(params, "device_id", deviceId);
        put(params, "province", address.province);
        put(params, "city", address.city);
        put(params, "district", address.district);
        put(params, "address", address.address);
        put(params, "contact_number", address.contact_number);
        return params;
    }

    /**
     * uid and token of the signed-in user; empty when nobody is signed in.
     */
    private static Map<String, String> userParams() {
        Map<String, String> params = new HashMap<>();
        // App is asked on every build, so the map reflects whoever App reports at that moment.
        User user = App.getInstance().getCurrentUser();
        // put drops fields one at a time, so a user with a null token still sends its uid.
        if (user != null) {
            put(params, "uid", user.uid);
            put(params, "token", user.token);
        }
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        // An empty string is kept and posted as an empty field; only null is skipped.
        if (value != null) {
            params.put(key, value);
        }
    }
}
