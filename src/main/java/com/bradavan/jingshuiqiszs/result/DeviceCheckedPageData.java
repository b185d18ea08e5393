/*
 * Twelve public fields, eight strings and four ints; is_save is a string while is_lease is an int,
 * so the two are read differently.
 */
package com.bradavan.jingshuiqiszs.result;

public class DeviceCheckedPageData {
    public String is_save;

    public int is_lease;

    public String device_type;

    public String device_id;
    public int type;
    public int connect_type;
    public String lease_id;
    public String raw_water;
    public String pure_water;
    public String mac;
    public String surplus;
    public int page_id;
}
