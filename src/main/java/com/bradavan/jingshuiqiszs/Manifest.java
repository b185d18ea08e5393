/*
 * Declares the name of the app's custom JPush message permission as a constant.
 */
package com.bradavan.jingshuiqiszs;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE="com.bradavan.jingshuiqiszs.permission.JPUSH_MESSAGE";
	}

}
