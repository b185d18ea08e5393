/*
 * Extends BaseResult with a top-level integral string plus a list of IntegralData entries.
 */
package com.bradavan.jingshuiqiszs.result;

import java.util.List;

public class IntegralResult extends BaseResult {

    public String integral;
    public List<IntegralData> data;
}
