/*
 * Serializable response holding a list of LeaseRulesData, whose elements are serializable too.
 */
package com.bradavan.jingshuiqikl.result;

import java.io.Serializable;
import java.util.List;

public class LeaseRulesResult extends BaseResult implements Serializable {

	public List<LeaseRulesData> data;
}
