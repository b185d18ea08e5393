/*
 * Serializable user profile: image, uid, nickname, birth, contact and location as strings; sex,
 * weight and height as ints.
 */
package com.bradavan.jingshuiqikl.result;

import java.io.Serializable;

public class UserData implements Serializable {

	public String image;
	public String uid;
	public String nickname;
	public String birth;
	public int sex;
	public int weight;
	public int height;
	public String contact;
	public String province;
	public String city;
	public String district;
}
