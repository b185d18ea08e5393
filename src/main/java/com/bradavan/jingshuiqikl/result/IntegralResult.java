/*
 * Response with an overall integral string and a list of IntegralData entries.
 */
package com.bradavan.jingshuiqikl.result;

import java.util.List;

public class IntegralResult extends BaseResult {

	public String integral;
	public List<IntegralData> data;
}
