/*
 * Empty type with no fields or methods; only its class identity carries meaning.
 */
package com.bradavan.jingshuiqiszs.event;

public class WechatPayResult {
}
