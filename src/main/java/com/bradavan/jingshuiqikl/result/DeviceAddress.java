/*
 * Address record with street address, province, city, district and contact number strings.
 */
package com.bradavan.jingshuiqikl.result;

public class DeviceAddress {

	public String address;
	public String province;
	public String city;
	public String district;
	public String contact_number;

}
