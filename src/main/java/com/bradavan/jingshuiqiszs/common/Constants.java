package com.bradavan.jingshuiqiszs.common;

/**
 * App-wide keys and settings. The ids and keys of outside services are placeholders, as App's
 * Bugly id is.
 */
public class Constants {

    // 设备云应用信息
    public static final String PRODUCT_ID = "YOUR_PRODUCT_ID";
    public static final String AES_KEY = "YOUR_AES_KEY";
    public static final String SIGN_EXTRA = "YOUR_SIGN_EXTRA";

    // 微信支付
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final int DEVICE_TYPE_ID = 1;
    public static final String DEVICE_NAME = "净水器";
    public static final int ENTERPRISE_ID = 1;

    // Intent extras and saved keys
    public static final String FILTER_BEAN = "filter_bean";
    public static final String LEASE_LIST = "lease_list";
    public static final String LEASE_TYPE = "lease_type";
    public static final String LOGIN_PHONE = "login_phone";

    // 设备状态位
    public static final int bit1 = 1;
    public static final int bit2 = 2;
    public static final int bit3 = 4;
    public static final int bit4 = 8;
    public static final int bit5 = 16;
    public static final int bit6 = 32;

    /**
     * The city picked in CityActivity; null until one is picked.
     */
    public static String city;

    public static boolean isDebug = false;

    /**
     * Base URL of the company's web API. It points at this machine, where the stub server runs.
     */
    public static String SERVER_URL = "http://localhost:8089/";
}
