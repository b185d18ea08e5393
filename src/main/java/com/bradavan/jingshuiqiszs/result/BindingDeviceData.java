package com.bradavan.jingshuiqiszs.result;

/**
 * One entry of BindingDeviceResult; the app reads none of its fields.
 */
public class BindingDeviceData {
}
