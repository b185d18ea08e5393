/*
 * Serializable list of LeaseRulesData; BaseResult is not Serializable, so errcode and errmsg come
 * back as defaults after deserialization.
 */
package com.bradavan.jingshuiqiszs.result;

import java.io.Serializable;
import java.util.List;

public class LeaseRulesResult extends BaseResult implements Serializable{

    public List<LeaseRulesData> data;
}
