/*
 * Five public address and contact strings with no behavior; DeviceAddressResult carries one.
 */
package com.bradavan.jingshuiqiszs.result;

public class DeviceAddress {
    public String province;
    public String city;
    public String district;
    public String address;
    public String contact_number;
}
