/*
 * Per-device record mixing string identifiers, integer connection, type and page values, a lease
 * id, and water figures kept as strings.
 */
package com.bradavan.jingshuiqikl.result;

public class DeviceCheckedPageData {
    public String device_id;
    public String mac;
    public String device_type;
    public int connect_type;
    public int type;
    public int page_id;
    public String lease_id;
    public  String pure_water;
    public String raw_water;
    public String is_save;
    public String surplus;
    public int is_lease;
}
