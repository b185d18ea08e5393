/*
 * Serializable holder of eleven fields: sex, height and weight are ints defaulting to 0, the other
 * eight strings defaulting to null.
 */
package com.bradavan.jingshuiqiszs.result;

import java.io.Serializable;

public class UserData implements Serializable {
    public String uid;
    public String nickname;
    public String image;
    public int sex;
    public String birth;
    public int height;
    public int weight;
    public String province;
    public String city;
    public String district;
    public String contact;
}
