package com.bradavan.jingshuiqiszs.bean;

import java.io.Serializable;

/**
 * Filter readings the filter screen passes to the reset screen: for each filter the life left
 * in percent and its rated total (SumValue).
 */
public class FilterDetailBean implements Serializable {

    public int pp1Percent;
    public int pp1SumValue;
    public int c1Percent;
    public int c1SumValue;
    public int pp2Percent;
    public int pp2SumValue;
    public int roPercent;
    public int roSumValue;
    public int c2Percent;
    public int c2SumValue;
}
