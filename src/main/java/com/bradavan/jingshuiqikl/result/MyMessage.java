/*
 * One message entry with id, title, content and creation time as strings.
 */
package com.bradavan.jingshuiqikl.result;

public class MyMessage {

    public String content;
    public String ctime;
    public String id;
    public String title;
}
