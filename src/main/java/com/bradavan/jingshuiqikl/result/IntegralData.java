/*
 * One integral entry pairing a creation time string with an integral string.
 */
package com.bradavan.jingshuiqikl.result;

public class IntegralData {

	public String ctime;
	public String integral;
}
