/*
 * Four public strings, id, title, content and ctime, with no behavior.
 */
package com.bradavan.jingshuiqiszs.result;

public class MyMessage {
    public String id;
    public String title;
    public String content;
    public String ctime;
}
