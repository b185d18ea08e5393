/*
 * Serializable lease rule with id, names, fee and type; isSelect starts false, so a new rule is
 * unselected.
 */
package com.bradavan.jingshuiqikl.result;

import java.io.Serializable;

public class LeaseRulesData implements Serializable {

	public String id;
	public String name;
	public String total_fee;
	public String app_show_name;
	public int type;
	public boolean isSelect = false;
}
