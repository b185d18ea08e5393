package com.bradavan.jingshuiqiszs.business;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * App preferences; AndroidAnnotations generates RollerSkatesPrefs_. UNIQUE scope, so every
 * screen reads the same file.
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface RollerSkatesPrefs {

    // JSON object mapping each Wi-Fi SSID to its saved password
    String wifiPassword();

    // 最近登录的手机号
    String userName();
}
