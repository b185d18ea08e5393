/*
 * Serializable record of five server fields plus isSelect, the only field with an initializer,
 * starting false.
 */
package com.bradavan.jingshuiqiszs.result;

import java.io.Serializable;

public class LeaseRulesData implements Serializable {
    public String id;
    public String name;
    public String app_show_name;
    public int type;
    public String total_fee;
    public boolean isSelect = false;
}
